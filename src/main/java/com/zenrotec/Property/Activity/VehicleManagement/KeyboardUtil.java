/*
 * Drives a custom on-screen KeyboardView for typing a vehicle plate into one EditText, switching
 * between two layouts: a province-abbreviation keyboard while the field is empty and a
 * number/letter keyboard once text exists. The constructor loads both layouts and installs the key
 * listener, which edits the text at the caret and picks the next layout. showKeyboard and
 * hideKeyboard toggle the view's visibility, and hideSoftInputMethod stops the system soft
 * keyboard from also opening for the same field.
 */
package com.zenrotec.Property.Activity.VehicleManagement;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenrotec.Property.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyboardUtil {
    private final Activity mActivity;
    private final KeyboardView mKeyboardView;
    private final Keyboard provinceKeyboard;
    private final Keyboard numberKeyboard;
    private final EditText mEdit;

    /**
     * The activity's content view must already contain a view with id keyboard_view; otherwise
     * findViewById returns null and the setKeyboard call below throws a NullPointerException.
     */
    public KeyboardUtil(Activity activity, EditText edit){
        this.mActivity=activity;
        this.mEdit=edit;
        this.provinceKeyboard =new Keyboard(activity,R.xml.province_abbreviation);
        this.numberKeyboard=new Keyboard(activity,R.xml.number_or_letters);
        this.mKeyboardView=(KeyboardView)activity.findViewById(R.id.keyboard_view);
        this.mKeyboardView.setKeyboard(provinceKeyboard);
        this.mKeyboardView.setEnabled(true);
        // Turns off the key preview popup, so a press shows no enlarged key.
        this.mKeyboardView.setPreviewEnabled(false);
        this.mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

            @Override
            public void swipeUp() {
                Log.e("spspsps","swipeUp");
            }

            @Override
            public void swipeRight() {
                Log.e("spspsps","swipeRight");
            }

            @Override
            public void swipeLeft() {
                Log.e("spspsps","swipeLeft");
            }

            @Override
            public void swipeDown() {
                Log.e("spspsps","swipeDown");
            }

            @Override
            public void onText(CharSequence text) {
                Log.e("spspsps","onText: "+ text);
            }

            @Override
            public void onRelease(int primaryCode) {
                Log.e("spspsps","onRelease");
            }

            @Override
            public void onPress(int primaryCode) {
                Log.e("spspsps","onPress");
            }
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // The caret position is read first, so insertions and deletions happen at the
                // cursor rather than at the end of the text.
                Editable editable = mEdit.getText();
                int start = mEdit.getSelectionStart();
                if (primaryCode == 73 || primaryCode == 79) {
                    // 禁止输入I,O
                } else if (primaryCode == -1) {// 省份字母键盘
                    mKeyboardView.setKeyboard(provinceKeyboard);
                } else if (primaryCode == -2) {// 英文或者符号键盘
                    mKeyboardView.setKeyboard(numberKeyboard);
                } else if (primaryCode == -3) {// 回退
                    if (editable != null && editable.length() > 0) {
                        // Deleting the only remaining character leaves the field empty, so the
                        // layout returns to the province keyboard, the same rule showKeyboard
                        // uses.
                        if(editable.length()==1){
                            mKeyboardView.setKeyboard(provinceKeyboard);
                        }
                        // With the caret at position 0 nothing is deleted, even though the text is
                        // not empty.
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    }
                } else {// 输入内容
                    // Any other code is taken as a character code, cast to char and inserted at
                    // the caret; the layout then switches to numbers/letters, so only the first
                    // character comes from the province keyboard.
                    editable.insert(start, Character.toString((char) primaryCode));
                    mKeyboardView.setKeyboard(numberKeyboard);
                }
            }
        });
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
     */
    public boolean isShow(){
        return mKeyboardView.getVisibility()==View.VISIBLE;
    }

    public void showKeyboard(){
        int visibility=mKeyboardView.getVisibility();
        // The layout is chosen only when the view goes from hidden to visible; a call while it is
        // already visible changes nothing. Whitespace-only text counts as empty because of trim,
        // so it gets the province keyboard.
        if(visibility== View.GONE || visibility==View.INVISIBLE){
            mKeyboardView.setVisibility(View.VISIBLE);
            if (mEdit.getText().toString().trim().length() == 0) {
                mKeyboardView.setKeyboard(provinceKeyboard);
            } else {
                mKeyboardView.setKeyboard(numberKeyboard);
            }
        }
    }

    public void hideKeyboard(){
        int visibility=mKeyboardView.getVisibility();
        if(visibility==View.VISIBLE){
            // GONE rather than INVISIBLE, so the hidden keyboard no longer takes up layout space.
            mKeyboardView.setVisibility(View.GONE);
        }
    }

    public void hideSoftInputMethod(){
        this.mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Class<EditText> cls=EditText.class;
        Method setSoftinputShow;
        try{
            // The method is looked up by name at runtime and called with false, so focusing the
            // field no longer opens the system keyboard.
            setSoftinputShow=cls.getMethod("setShowSoftInputOnFocus",boolean.class);
            setSoftinputShow.setAccessible(true);
            setSoftinputShow.invoke(this.mEdit,false);
        } catch (NoSuchMethodException e) {
            // If the method cannot be found, the input type is set to TYPE_NULL, which also keeps
            // the system keyboard from taking text input.
            this.mEdit.setInputType(InputType.TYPE_NULL);
            e.printStackTrace();
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
