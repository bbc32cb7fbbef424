/*
 * Gives each screen a lazily built, non-cancelable progress dialog and finishes the screen when
 * the title bar's left button is clicked.
 */
package test.linksprite.com.linknode.activity;

import android.app.Activity;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import test.linksprite.com.linknode.R;

/**
 * Shared by the screens: one progress dialog, and the title bar's back button.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    private SweetAlertDialog alertDialog;

    public void showAlertDialog() {
        // Built once and then reused, so repeated calls show the same dialog.
        if (alertDialog == null) {
            alertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            alertDialog.setTitleText("Loading");
            alertDialog.setCancelable(false);
        }
        alertDialog.show();
    }

    public void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left title button is handled; any other id does nothing here.
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
        }
    }
}
