/*
 * A plain Switch with only the XML-inflation constructor, so it is made from layouts.
 */
package test.linksprite.com.linknode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The relay row's on/off switch.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
