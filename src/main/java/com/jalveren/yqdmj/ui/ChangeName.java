/*
 * Screen for editing the nickname held in ApplicationContext.editedName. onCreate fills the edit
 * box with the current name, puts the cursor at its end, forces the soft keyboard up, and attaches
 * ChangeNameClickListener to the back and clear buttons and NameTextWatcher to the edit box.
 * Touches outside the edit box hide the keyboard. The back key is the only path that writes the
 * name back and sets ApplicationContext.profileChanged.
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

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

/**
 * Edits ApplicationContext.editedName; the new value is stored only when leaving with back and a
 * non-empty name.
 */
public class ChangeName extends BaseActivity {
    private Button backButton = null;// 返回按钮
    private ImageButton clearButton = null;// 清除按钮
    EditText nameEdit = null;// 名字编辑框
    String newName;// 新的名字
    int flag = 0;// 标识
    /**
     * Copy of ApplicationContext.editedName taken in onCreate; the edit box starts with this text.
     */
    private String originalName;// 临时变量保存昵称
    private NameTextWatcher textWatcher = null;// 编辑框监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 创建
        setContentView(R.layout.change_name);// 加载布局
        this.backButton = (Button) this.findViewById(R.id.btn_back);
        this.clearButton = (ImageButton) this.findViewById(R.id.btn_clear);
        this.nameEdit = (EditText) this.findViewById(R.id.change_name_edit);// 编辑框
        this.originalName = ApplicationContext.editedName;// 保存修改前的昵称
        this.nameEdit.setText(this.originalName);// 设置昵称
        // ApplicationContext.editedName must be non-null here, or length() throws.
        this.nameEdit.setSelection(this.originalName.length());// 光标移到末尾
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 创建系统输入
        imm.showSoftInput(this.nameEdit, InputMethodManager.SHOW_FORCED);// 强制显示键盘
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);// 强制切换
        this.backButton.setOnClickListener(new ChangeNameClickListener(this));
        this.clearButton.setOnClickListener(new ChangeNameClickListener(this));
        this.textWatcher = new NameTextWatcher(this);
        this.nameEdit.addTextChangedListener(this.textWatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();// 销毁
        this.nameEdit.removeTextChangedListener(this.textWatcher);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View view = getWindow().peekDecorView();// 获得窗口的View
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 创建系统输入
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏键盘
        // Any touch that reaches the activity hides the keyboard and is reported as consumed.
        return true;
    }

    // 返回键：输入不为空则保存名字并结束Activity，否则提示名字不能为空
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back-key event runs the save; auto-repeat events from a held key
                // fall through to the default handling.
                if (event.getRepeatCount() == 0) {
                    this.newName = nameEdit.getText().toString();
                    if (this.newName.length() > 0) {
                        View view = getWindow().peekDecorView();// 获得窗口的View
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 创建系统输入
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏键盘
                        // profileChanged is overwritten rather than accumulated, so an unchanged
                        // name resets it to false even if an earlier edit had set it to true.
                        if (ApplicationContext.editedName.equals(this.newName)) {
                            ApplicationContext.profileChanged = false;
                        } else {
                            ApplicationContext.profileChanged = true;
                        }
                        ApplicationContext.editedName = this.newName;// 保存名字
                        this.finish();// 结束活动
                    } else {
                        // The activity stays open here, so an empty name is never written to
                        // ApplicationContext.editedName.
                        ToastHelper.showToastResId(getApplicationContext(),
                                R.string.toast_name_empty, 1 * 1000);
                    }
                    // The back key is consumed whether or not the name was saved.
                    b = true;
                } else {
                    b = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }
}
