/*
 * Shows, as soon as it is constructed, a centred, full-height, focusable popup in which the user
 * types a numeric entry to match the code drawn by an AuthCodeView. When the grid input is
 * complete, the typed text is compared with authcodeview.getAuthCode(), and the listener set
 * through setEnterFinishedListner gets onSuccess on a match or onError otherwise. The new-code
 * image draws a fresh code, and the close image or dismiss() hides the popup.
 */
package com.mirevio.koudt.poupwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
import com.mirevio.koudt.R;
import com.mirevio.koudt.config.Constant;
import com.mirevio.koudt.view.AuthCodeView;

public class PayPopWindow {
    private Activity mContext;
    private PopupWindow myPop;

    private ImageView iv_dismiss;
    private AuthCodeView authcodeview;
    private GridPasswordView ed_pwd;
    private ImageView iv_new;

    private EnterFinishedListner enterFinishedListner;

    public void setEnterFinishedListner(EnterFinishedListner enterFinishedListner) {
        this.enterFinishedListner = enterFinishedListner;
    }

    /**
     * The popup is shown at the end of the constructor, so a listener set afterwards only hears
     * about input finished after that point. Its width is Constant.SCREENWIDTH.
     */
    public PayPopWindow(final Activity context) {

        View myPopView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_pay, null);
        this.mContext = context;
        myPop = new PopupWindow(myPopView, Constant.SCREENWIDTH, ViewGroup.LayoutParams.MATCH_PARENT, true);
        iv_dismiss = (ImageView) myPopView.findViewById(R.id.iv_dismiss);
        authcodeview = (AuthCodeView) myPopView.findViewById(R.id.authcodeview);
        ed_pwd = (GridPasswordView) myPopView.findViewById(R.id.ed_pwd);
        iv_new = (ImageView)myPopView.findViewById(R.id.iv_new);

        ed_pwd.setPasswordType(PasswordType.NUMBER);
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPop.dismiss();
            }
        });

        ed_pwd.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {

                // Without a listener, a finished entry does nothing.
                if (enterFinishedListner!=null){
                    // The comparison reads getAuthCode() at the moment input finishes, so a code
                    // regenerated by iv_new is the one checked.
                    if (psw.equals(authcodeview.getAuthCode())){
                        enterFinishedListner.onSuccess();
                    }else {
                        enterFinishedListner.onError();
                    }
                }
            }
        });

        iv_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authcodeview.generateNewCode();
            }
        });

        myPop.setOutsideTouchable(false);
        myPop.setFocusable(true);
        myPop.update();
        myPop.showAtLocation(myPopView, Gravity.CENTER, 0, 0);
    }


    /**
     * Can be called from the listener's callbacks to close the popup once the entry has been
     * checked.
     */
    public void dismiss(){

        if (myPop!=null){
            myPop.dismiss();
        }
    }

    public interface EnterFinishedListner{
         void onSuccess();
         void onError();
    }
}
