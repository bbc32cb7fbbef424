/*
 * Base dialog with a negative and a positive button that passes entered strings to a listener. The
 * constructor runs init so a subclass can choose a layout id, inflates that layout unless a
 * content view was given, lets the subclass find its inputs, sizes the background and wires both
 * buttons. A click runs the subclass's callback, which gathers strings through getEditText and
 * forwards them via onPosNegClick, then dismisses.
 */
package test.linksprite.com.linknode.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import test.linksprite.com.linknode.R;

public abstract class EditDialog extends Dialog implements View.OnClickListener{

    private LinearLayout mBgLl;
    private View mView;
    private Button mNegBtn;
    private Button mPosBtn;

    private Context mContext;
    private int layoutId;

    protected OnPosNegClickListener onPosNegClickListener;

    public EditDialog(Context context) {
        this(context,0,null);
    }

    public EditDialog(Context context, int theme,View contentView) {
        // A theme of 0 selects MyDialogStyle.
        super(context, theme== 0 ? R.style.MyDialogStyle : theme);
        this.mView = contentView;
        this.mContext = context;

        // These run inside the superclass constructor, before subclass field initialisers;
        // subclass fields set here keep their values only if declared without initialisers. init
        // must come first, since initView inflates layoutId.
        init();
        initView();
        initData();
        initListener();
    }

    public void setLayoutId(int id){
        this.layoutId = id;
    }

    private void initView(){

        if(mView==null){
            mView = View.inflate(mContext,layoutId,null);
        }
        setContentView(mView);
        mBgLl = mView.findViewById(R.id.lLayout_bg);
        mNegBtn = mView.findViewById(R.id.btn_neg);
        mPosBtn = mView.findViewById(R.id.btn_pos);

        initEditText(mView);
    }

    /**
     * With isTrue and non-blank input the trimmed text is returned, otherwise the trimmed hint;
     * input "  " with hint 5 gives 5. The hint must be set, as a null hint would throw.
     */
    public String getEditText(EditText et,boolean isTrue){
        String text;
        if(isTrue){
            text = et.getText().toString().trim();
            Log.e("editdlg","text1="+text);
            if(!text.isEmpty()){
                return text;
            }
        }
        text = et.getHint().toString().trim();
        Log.e("editdlg","text2="+text);
        return text;
    }

    private void initData(){
        // The background is 85% of screen width, e.g. 1080 px gives 918.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (getMobileWidth(mContext) * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        mBgLl.setLayoutParams(lp);
    }

    private void initListener(){
        mNegBtn.setOnClickListener(this);
        mPosBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both buttons always dismiss; callback runs only when a listener is set, which
            // onPosNegClick relies on.
            case R.id.btn_neg:
                if(onPosNegClickListener!=null){
                    callback(false);
                }
                dismiss();
                break;
            case R.id.btn_pos:
                if(onPosNegClickListener!=null){
                    callback(true);
                }
                dismiss();
                break;
            default:break;
        }
    }

    public void setOnPosNegClickListener(OnPosNegClickListener onPosNegClickListener){
        this.onPosNegClickListener = onPosNegClickListener;
    }

    protected void onPosNegClick(boolean isTrue,String... args){
        if(isTrue){
            onPosNegClickListener.posClickListener(args);
        }else{
            onPosNegClickListener.negCliclListener(args);
        }
    }

    /**
     * The context must be an Activity, since it is cast to reach the window manager.
     */
    public static int getMobileWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }

    public interface OnPosNegClickListener{
        void posClickListener(String...value);
        void negCliclListener(String...value);
    }


    public abstract void init();

    public abstract void initEditText(View mView);

    public abstract void setValue(String... et);

    public abstract void setLable(String... et);

    public abstract void callback(boolean isTrue);
}
