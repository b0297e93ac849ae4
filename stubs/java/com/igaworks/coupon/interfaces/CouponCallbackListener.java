// Stand-in for the IGAWorks SDK's coupon listener com.igaworks.coupon.interfaces.CouponCallbackListener.
package com.igaworks.coupon.interfaces;

import android.app.Dialog;

import com.igaworks.coupon.model.ValidationResultModel;

public interface CouponCallbackListener {

    void run(Dialog couponDialog, ValidationResultModel validationResultModel);
}
