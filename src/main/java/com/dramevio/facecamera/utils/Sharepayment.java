/*
 * Builds and shows a payment-choice dialog for one product. The title is the product's daytitle,
 * the wx row shows wxprice and the zfb row shows price. Each pay row appears only when its flag is
 * true. Every way out (either pay row, the cancel button, or a back press or outside tap that
 * cancels) ends in one listener call.
 */
package com.dramevio.facecamera.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dramevio.facecamera.R;
import com.dramevio.facecamera.entity.MemberPricesBean;

/**
 * 选择支付方式
 */
public class Sharepayment {

    public interface OnClicklistener {
        void onClickwx();

        void onClickzfb();

        void onCancel();
    }

    public void showDialog(Activity activity, MemberPricesBean.PersonalvipBean info, boolean wx, boolean zfb, OnClicklistener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_sharepayment, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
                .setOnCancelListener(d -> listener.onCancel()).create();
        ((TextView) view.findViewById(R.id.paytitle)).setText(info.getDaytitle());
        TextView paywx = view.findViewById(R.id.paywx);
        TextView payzfb = view.findViewById(R.id.payzfb);
        paywx.setText("微信支付  ¥" + info.getWxprice());
        payzfb.setText("支付宝支付  ¥" + info.getPrice());
        // If both flags are false, the dialog shows only the title and the cancel button.
        paywx.setVisibility(wx ? View.VISIBLE : View.GONE);
        payzfb.setVisibility(zfb ? View.VISIBLE : View.GONE);
        paywx.setOnClickListener(v -> {
            // Uses dismiss rather than cancel, so the cancel listener does not fire as well.
            dialog.dismiss();
            listener.onClickwx();
        });
        payzfb.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClickzfb();
        });
        view.findViewById(R.id.paycancel).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onCancel();
        });
        dialog.show();
    }
}
