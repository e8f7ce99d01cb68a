/*
 * Screen for editing the signature held in ApplicationContext.editedSignature. onCreate loads the
 * current signature into the edit box, shows how many characters are left against a 30-character
 * limit, and forces the keyboard up. It attaches ChangeSignatureClickListener to the buttons and
 * SignatureTextWatcher to the edit box. Touches outside the edit box hide the keyboard. The back
 * key writes the text back, sets ApplicationContext.profileChanged and finishes.
 */
package com.jalveren.yqdmj.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;

import java.io.UnsupportedEncodingException;

public class ChangeSignature extends BaseActivity {
    private Button backButton = null;// 返回按钮
    EditText signatureEdit = null;// 签名的编辑框
    ImageButton clearButton = null;// 清除按钮
    TextView countText = null;// 签名剩余字数
    String newSignature;// 签名内容

    /**
     * Limit counted in GB2312 double-byte units, where one Chinese character counts as one unit
     * and two ASCII characters count as one unit.
     */
    private int maxLength = 30;// 最大的长度
    private String originalSignature;// 没修改前的签名保存值
    private SignatureTextWatcher textWatcher = null;// 签名编辑框监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 创建
        setContentView(R.layout.change_signature);// 加载布局
        this.backButton = (Button) this.findViewById(R.id.btn_back);// 返回按钮
        this.clearButton = (ImageButton) this.findViewById(R.id.btn_clear);// 清除按钮
        this.signatureEdit = (EditText) this.findViewById(R.id.change_signature_edit);// 编辑框
        this.countText = (TextView) this.findViewById(R.id.change_signature_num);// 签名的数字
        this.originalSignature = ApplicationContext.editedSignature;// 保存用户修改前的签名
        this.signatureEdit.setText(this.originalSignature);// 设置编辑框
        // ApplicationContext.editedSignature must be non-null; it is dereferenced here and again on
        // back.
        this.signatureEdit.setSelection(this.originalSignature.length());// 光标移到末尾
        try {
            // Remaining count = 30 − GB2312 bytes / 2, using integer division. For example, three
            // Chinese characters take 6 bytes, which gives 30 − 3 = 27. A single ASCII letter
            // takes 1 byte, which gives 1/2 = 0, so the label still shows 30.
            this.countText.setText(""+(maxLength-(this.originalSignature).getBytes("GB2312").length/2));
        } catch (UnsupportedEncodingException e) {
            // If the charset is unavailable, the count label keeps whatever text the layout gave
            // it.
            e.printStackTrace();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 创建系统输入
        imm.showSoftInput(this.signatureEdit, InputMethodManager.SHOW_FORCED);// 强制显示键盘
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);// 强制切换
        this.backButton.setOnClickListener(new ChangeSignatureClickListener(this));
        this.textWatcher = new SignatureTextWatcher(this);
        this.signatureEdit.addTextChangedListener(this.textWatcher);
        this.clearButton.setOnClickListener(new ChangeSignatureClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.signatureEdit.removeTextChangedListener(this.textWatcher);// 移除文本监听器
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View view = getWindow().peekDecorView();// 得到窗体的view
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 创建系统的输入法
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);// 当点击edit外的屏幕则隐藏键盘
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        switch (keyCode) {
            // This branch has no repeat-count check and no empty check. Every back event saves and
            // finishes, and an empty signature is stored as is.
            case KeyEvent.KEYCODE_BACK:
                this.newSignature = this.signatureEdit.getText().toString();// 新的签名内容
                View view = getWindow().peekDecorView();// 得到窗体的view
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 创建系统的输入法
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
                // The flag is overwritten rather than accumulated, so an unchanged signature
                // resets profileChanged to false.
                if (ApplicationContext.editedSignature.equals(this.newSignature)) {// 判断两次输入的签名是否相同
                    ApplicationContext.profileChanged = false;
                } else {
                    ApplicationContext.profileChanged = true;
                }
                ApplicationContext.editedSignature = this.newSignature;// 得到签名
                finish();
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }

}
