// Stand-in for the IGAWorks SDK's com.igaworks.coupon.model.ValidationResultModel, a coupon check's result; the app
// reads nothing from it.
package com.igaworks.coupon.model;

public class ValidationResultModel {
}
