/*
 * Variant of the three-field dialog whose layout has one text field and two spinners; it declares
 * its own view fields and overrides each hook that fills or reads them.
 */
package test.linksprite.com.linknode.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import test.linksprite.com.linknode.R;

public class LinkNodeKeyEditDialog extends LinkNodeEditDialog{

    private TextView title;
    private EditText et1;
    private TextView lab1;
    private Spinner spinner1;
    private TextView lab2;
    private Spinner spinner2;
    private TextView lab3;

    public LinkNodeKeyEditDialog(Context context) {
        super(context);
    }

    @Override
    public void init() {
        setLayoutId(R.layout.view_enter_edit_key);
    }

    @Override
    public void initEditText(View mView) {
        et1 = mView.findViewById(R.id.et1);
        lab1 = mView.findViewById(R.id.lab1);
        lab2 = mView.findViewById(R.id.lab2);
        spinner1 = mView.findViewById(R.id.type1);
        lab3 = mView.findViewById(R.id.lab3);
        spinner2 = mView.findViewById(R.id.type2);
    }

    @Override
    public void setValue(String... et) {
        et1.setHint(et[0]);
        spinner1.setSelection(Integer.parseInt(et[1]));
        spinner2.setSelection(Integer.parseInt(et[2]));
    }

    @Override
    public void setLable(String... et) {
        lab1.setText(et[0]);
        lab2.setText(et[1]);
        lab3.setText(et[2]);
    }

    @Override
    public void callback(boolean isTrue) {
        onPosNegClick(isTrue,getEditText(et1,isTrue),""+spinner1.getSelectedItemPosition(),
                ""+spinner2.getSelectedItem());
    }
}
