// Stand-in for the IGAWorks SDK's analytics events com.igaworks.adbrix.IgawAdbrix: prints each event.
package com.igaworks.adbrix;

import android.app.Activity;

import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

public class IgawAdbrix {

    public static void purchase(Activity activity, String orderId, IgawCommerceProductModel product,
                                IgawCommerce.IgawPaymentMethod paymentMethod) {
        // Nothing is recorded or sent from here, unlike the IGAWorks SDK, which reports each
        // purchase to its analytics service.
        System.out.println("[IGAWorks] purchase " + orderId + " " + product + " by " + paymentMethod);
    }

    public static void firstTimeExperience(String activityName) {
        System.out.println("[IGAWorks] first time experience " + activityName);
    }

    public static void retention(String activityName) {
        System.out.println("[IGAWorks] retention " + activityName);
    }

    public static void retention(String activityName, String subActivityName) {
        System.out.println("[IGAWorks] retention " + activityName + " / " + subActivityName);
    }

    public static void setCustomCohort(ADBrixInterface.CohortVariable cohort, String value) {
        System.out.println("[IGAWorks] cohort " + cohort + " = " + value);
    }
}
