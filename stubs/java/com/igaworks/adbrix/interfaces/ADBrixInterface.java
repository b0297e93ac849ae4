// Stand-in for the IGAWorks SDK's com.igaworks.adbrix.interfaces.ADBrixInterface, which holds the cohort slots.
package com.igaworks.adbrix.interfaces;

public interface ADBrixInterface {

    enum CohortVariable {
        COHORT_1, COHORT_2, COHORT_3
    }
}
