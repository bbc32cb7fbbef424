/*
 * Three-field edit dialog: each field has a label set by setLable and a hint set by setValue, and
 * on a button press callback sends the three field strings, resolved by getEditText, to the
 * listener.
 */
package test.linksprite.com.linknode.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import test.linksprite.com.linknode.R;

public class LinkNodeEditDialog extends EditDialog{

    private TextView title;
    private EditText et1;
    private EditText et2;
    private EditText et3;
    private TextView lab1;
    private TextView lab2;
    private TextView lab3;

    public LinkNodeEditDialog(Context context) {
        super(context);
    }

    @Override
    public void init() {
        setLayoutId(R.layout.view_enter_edit);
    }

    @Override
    public void initEditText(View mView) {
        et1 = mView.findViewById(R.id.et1);
        et2 = mView.findViewById(R.id.et2);
        et3 = mView.findViewById(R.id.et3);
        lab1 = mView.findViewById(R.id.lab1);
        lab2 = mView.findViewById(R.id.lab2);
        lab3 = mView.findViewById(R.id.lab3);
    }

    @Override
    public void setValue(String... et) {
        et1.setHint(et[0]);
        et2.setHint(et[1]);
        et3.setHint(et[2]);
    }

    @Override
    public void setLable(String... et) {
        lab1.setText(et[0]);
        lab2.setText(et[1]);
        lab3.setText(et[2]);
    }

    @Override
    public void callback(boolean isTrue) {
        onPosNegClick(isTrue,getEditText(et1,isTrue),getEditText(et2,isTrue),getEditText(et3,isTrue));
    }

    /**
     * Only the second and third fields are toggled; the first stays editable.
     */
    public void setEnable(boolean is){
        setEnable(et2,is);
        setEnable(et3,is);
    }
    private void setEnable(EditText et,boolean is){
        et.setFocusable(is);
        et.setEnabled(is);
    }
}
