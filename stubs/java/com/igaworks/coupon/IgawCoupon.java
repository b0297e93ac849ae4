// Stand-in for the IGAWorks SDK's com.igaworks.coupon.IgawCoupon: shows a plain coupon dialog and hands it to the
// listener; no code is entered in it, so the result holds nothing validated.
package com.igaworks.coupon;

import android.app.Activity;
import android.app.Dialog;

import com.igaworks.coupon.interfaces.CouponCallbackListener;
import com.igaworks.coupon.model.ValidationResultModel;

public class IgawCoupon {

    public static void showCouponDialog(Activity activity, boolean showResultMessage, CouponCallbackListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Coupon");
        dialog.show();
        listener.run(dialog, new ValidationResultModel());
    }
}
