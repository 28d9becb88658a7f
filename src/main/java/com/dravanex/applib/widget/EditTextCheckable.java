/*
 * Extends EditText with a right-side icon that switches between a help icon, a clear button and a
 * right or wrong mark, and adds optional input filtering. In init the view registers itself as its
 * own focus listener and TextWatcher. Focus changes, text edits and ACTION_UP touches all lead to
 * updateIconStatus, which picks the icon from the shared state hasFocus, isValid, tagMode and the
 * current text. onTextChanged removes spaces and cuts the text to maxLength, counted in chars or
 * in weighted length, and writes the result back through replaceDiff. Validity is never computed
 * from the text here; callers or a focus listener set it through setValid or checkIsEmpty.
 */
package com.dravanex.applib.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravanex.applib.R;
import com.dravanex.applib.utils.DeviceUtils;
import com.dravanex.applib.utils.LogUtils;
import com.dravanex.applib.utils.ToastUtil;

import java.lang.reflect.Field;

/**
 * 带标记的EditText，提供简单对错提示，输入框带有清除功能，并且可以根据需要对输入内容的长度进行监听。
 */
public class EditTextCheckable extends EditText implements View.OnFocusChangeListener, TextWatcher
{
    private Drawable mClearDrawable; // 清除图标
    private Drawable mRightDrawable; // 正确的标记图标
    private Drawable mWrongDrawable; // 错误的标记图标
    private Drawable mInfoHelpIconDrawable; // 帮助的标记图标
    private OnTextChangedListener onTextChangedListener; // 输入框的监听
    private OnCheckableFocusChangeListener onFocusChangeListener; // 焦点改变的监听
    /**
     * Values of the tagMode XML attribute: 0 allows the clear button and the right or wrong mark,
     * 1 allows the clear button but getCurFlag never returns a mark, and 2 keeps the right icon
     * empty.
     */
    private static final int TAG_MODE_CLEAR_AND_CHECK = 0;
    private static final int TAG_MODE_CLEAR = 1;
    private static final int TAG_MODE_NONE = 2;

    /**
     * Copy of the focus state, written only in onFocusChange; getCurFlag and onTextChanged read it
     * instead of calling isFocused().
     */
    private boolean hasFocus; // 是否有焦点
    private int tagMode = TAG_MODE_CLEAR_AND_CHECK;

    /**
     * Starts true and changes only through setValid; getCurFlag uses it to choose between the
     * right and the wrong mark.
     */
    private boolean isValid = true;// 输入框是否有效
    private Drawable helpImageDrawable; // 帮助信息的图像
    private boolean isNeedShowHelpInfoIcon = false;// 是否需要显示帮助的图像
    private boolean isNeedRemoveSpaces = false; // 是否移除空格
    /**
     * Set by updateIconStatus whenever it shows the help or clear icon; onTouchEvent checks it
     * before clearing the text.
     */
    private boolean isDrawableRightClickable = false; // 右侧的图标是否可以点击
    /**
     * showImage needs this for the help dialog; it stays null when the view was built with a
     * non-Activity context, and then a tap on the help icon is consumed without showing anything.
     */
    private Activity targetActivity; // 外部对象，需要在Activity中展示内容
    /**
     * Positive values turn on truncation in onTextChanged; -1 means unset, which lets
     * setByteLenControl fill it from a LengthFilter.
     */
    private int maxLength = -1; // 文本内容的最大长度
    /**
     * When true, onTextChanged also measures the text with calculateLength, where some chars count
     * 2.
     */
    private boolean bByteLen = false; //是否开启按字节算长度控制

    public EditTextCheckable(Context context)
    {
        this(context, null);
    }

    public EditTextCheckable(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextCheckable(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity)
        {
            targetActivity = (Activity) context;
        }
        init(attrs);
    }

    /**
     * 设置属性
     *
     * @param attrs
     */
    private void init(AttributeSet attrs)
    {
        // The TypedArray must be recycled, so every attribute is read before the recycle call
        // below.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditTextCheckable);
        tagMode = typedArray.getInt(R.styleable.EditTextCheckable_tagMode, TAG_MODE_CLEAR_AND_CHECK); // 检测模式
        isNeedShowHelpInfoIcon = typedArray.getBoolean(R.styleable.EditTextCheckable_showInfoHelp, false); // 是否显示问号
        helpImageDrawable = typedArray.getDrawable(R.styleable.EditTextCheckable_helpImage); // 问号描述信息的图像

        // 输入框右侧显示的图标
        mClearDrawable = typedArray.getDrawable(R.styleable.EditTextCheckable_iconFlagClear); // 清除图标
        mRightDrawable = typedArray.getDrawable(R.styleable.EditTextCheckable_iconFlagRight); // 正确的标识
        mWrongDrawable = typedArray.getDrawable(R.styleable.EditTextCheckable_iconFlagError);// 错误的标识
        mInfoHelpIconDrawable = typedArray.getDrawable(R.styleable.EditTextCheckable_iconFlagInfoHelp); // 帮助的图标
        typedArray.recycle();

        // 获取EditText的DrawableRight，假如没有设置我们就使用默认的图片
        if (mClearDrawable == null)
        {
            mClearDrawable = getResources().getDrawable(R.drawable.img_et_common_clear);
        }
        if (mRightDrawable == null)
        {
            mRightDrawable = getResources().getDrawable(R.drawable.img_et_common_right); // 正确的标志
        }
        if (mWrongDrawable == null)
        {
            mWrongDrawable = getResources().getDrawable(R.drawable.img_et_common_wrong); // 错误的标志
        }
        if (mInfoHelpIconDrawable == null)
        {
            mInfoHelpIconDrawable = getResources().getDrawable(R.drawable.img_et_common_info_help); // 信息帮助的标志
        }

        // setCompoundDrawables draws with the current bounds and not the intrinsic size, so
        // without these bounds the icons would be zero-sized.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        mRightDrawable.setBounds(0, 0, mRightDrawable.getIntrinsicWidth(), mRightDrawable.getIntrinsicHeight());
        mWrongDrawable.setBounds(0, 0, mWrongDrawable.getIntrinsicWidth(), mWrongDrawable.getIntrinsicHeight());
        mInfoHelpIconDrawable.setBounds(0, 0, mInfoHelpIconDrawable.getIntrinsicWidth(), mInfoHelpIconDrawable.getIntrinsicHeight());

        //更新图标的显示状态
        updateIconStatus(true, false);

        // 设置焦点改变的监听 内容改变的监听
        setOnFocusChangeListener(this);
        // This watcher and the focus listener above drive every icon update after construction.
        addTextChangedListener(this);
    }

    /**
     * 获取当前的对勾 / 叉号(用于显示字段是否有效)
     *
     * @return
     */
    private Drawable getCurFlag()
    {
        // 如果设置为TAG_MODE_CLEAR 或者 TAG_MODE_NONE 直接返回
        if (tagMode == TAG_MODE_CLEAR || tagMode == TAG_MODE_NONE)
        {
            // Modes 1 and 2 never show a mark. Otherwise, for example, empty text that is invalid
            // and unfocused shows the wrong mark, empty valid text shows nothing, and any
            // non-empty text shows the right or wrong mark according to isValid.
            return null;
        }

        // 如果无效且没有焦点，或者文本不为空，则根据是否有效显示对勾或叉号
        // 否则不展示对勾和叉号
        return (!isValid && !hasFocus) || !TextUtils.isEmpty(getText()) ? (isValid ? mRightDrawable : mWrongDrawable) : null;
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置 在EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度
     * - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x;
        boolean isInnerWidth;
        // Only ACTION_UP is examined, so a tap counts where the finger is lifted; every other
        // action goes straight to EditText's own handling.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                x = event.getX();
                // The right compound drawable lies between the total right padding, which includes
                // the icon and its drawable padding, and the plain right padding. Example: width
                // 400, total right padding 60 and padding 10 give a hit zone of 340 < x < 390; y
                // is not checked.
                isInnerWidth = (x > getWidth() - getTotalPaddingRight()) && (x < getWidth() - getPaddingRight());
                // A tap on the help icon is consumed here and never reaches super, so EditText's
                // own handling of this touch is skipped.
                if (getCompoundDrawables()[2] != null && getCompoundDrawables()[2] == mInfoHelpIconDrawable && isInnerWidth)
                {
                    // 判断是否满足条件，来显示图片
                    if (targetActivity != null)
                    {
                        if (helpImageDrawable == null)
                        {
                            ToastUtil.toastFree("请在xml对应的EditText标签中设置helpImage");
                            return true;
                        }
                        showImage(targetActivity, helpImageDrawable);
                    }
                    return true;
                }

                // 更新清除图标的显示
                boolean flag = isFocused() && getText().length() > 0;
                // Icons are refreshed before the check below, so the clear icon and
                // isDrawableRightClickable match the current focus and text; the clear branch
                // fires only when this refresh itself placed mClearDrawable.
                updateIconStatus(flag);
                if (getCompoundDrawables()[2] != null && isDrawableRightClickable && isInnerWidth && getCompoundDrawables()[2] == mClearDrawable)
                {
                    // 判断 是否有焦点 是否有效 是否显示清除图标
                    setText("");// 将输入内容更新为空
                }
                break;

            default:
                break;
        }

        // Apart from the help tap, every touch still reaches EditText, so cursor placement and
        // focus handling still run after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 焦点改变时显示输入框的清除按钮
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // hasFocus is stored before the external listener runs, so any updateIconStatus call that
        // listener makes already sees the new state.
        this.hasFocus = hasFocus;
        if (onFocusChangeListener != null)
        {
            // 将焦点的改变通知给用户
            onFocusChangeListener.onFocusChange((EditTextCheckable) v, hasFocus);
        }

        // On blur this runs after the listener, so a validity the listener set, as
        // CareLengthFocusChangeListener does, decides which mark is shown here.
        if (hasFocus)
        {
            boolean flag = getText().length() > 0;
            updateIconStatus(flag); // 根据条件更新清除图标显示
            setSelection(getText().length()); // 设置光标在文本的最后位置
        }
        else
        {
            // 失去焦点时不显示清除图标
            updateIconStatus(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏
     */
    private void updateIconStatus(boolean showClear)
    {
        updateIconStatus(false, showClear);
    }

    /**
     * 根据当前输入内容是否有效，现实相应的图标
     */
    private void updateIconStatus(boolean isOnlyShowHelpIcon, boolean showClear)
    {
        // 是否右侧图标 可点击
        isDrawableRightClickable = false;
        // Chosen by priority: the help icon when it is enabled and the text is empty, else the
        // clear icon when showClear is true, else the mark from getCurFlag; mode 2 or a disabled
        // view leaves it null.
        Drawable right = null;

        if (tagMode != TAG_MODE_NONE && isEnabled()) // 并且当前EditText是可用的
        {
            if (isNeedShowHelpInfoIcon && TextUtils.isEmpty(getText()))
            {
                // 需要显示help图标，并且当前文本是空
                right = mInfoHelpIconDrawable;
                isDrawableRightClickable = true; // 右侧图标可以点 - 由于我们不能给EditText设置点击事件，所以就自己记录上次点击的位置做计算
            }
            else
            {
                if (showClear)
                {
                    right = mClearDrawable;
                    isDrawableRightClickable = true; //右侧图标可以点
                }
                else
                {
                    right = getCurFlag();
                }
            }
        }
        // The left, top and bottom drawables are read back and passed unchanged, so only the right
        // slot is replaced.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }

    /**
     * 设置输入框内容变化监听 void
     *
     * @param textChangedListener
     */
    public void setOnTextChangedListener(OnTextChangedListener textChangedListener)
    {
        onTextChangedListener = textChangedListener;
    }

    /**
     * 设置输入框焦点变化监听
     *
     * @param focusChangeListener
     */
    public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener)
    {
        // Passing any listener other than this view replaces the internal one, after which
        // onFocusChange here no longer runs and hasFocus stops updating;
        // setOnCheckableFocusChangeListener adds a listener without that effect.
        super.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * 设置焦点改变监听
     *
     * @param focusChangeListener
     */
    public void setOnCheckableFocusChangeListener(OnCheckableFocusChangeListener focusChangeListener)
    {
        onFocusChangeListener = focusChangeListener;
    }

    /**
     * For callers that changed validity; it never shows the clear icon, so the mark for the
     * current isValid appears.
     */
    public void updateIconStatus()
    {
        updateIconStatus(false);
    }

    /**
     * 当输入框中的应容发生变化时，更新当前的Ui界面 void
     */
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // 更新当前EditText的输入内容
        if (onTextChangedListener == null || !onTextChangedListener.onTextChange(this, s.toString()))
        {
            // Filtering runs only when no listener is set or its onTextChange returns false. The
            // steps run in order: spaces, then the char-count limit, then the weighted limit.
            String value = s.toString();

            if (isNeedRemoveSpaces && value.contains(" ")) // 过滤空格
            {
                // trim removes other whitespace only at the ends, while replace drops every space
                // char. Example: " a b " becomes "ab".
                value = value.trim().replace(" ", "");
            }

            // A maxLength of -1 or 0 turns both length limits off. Example: maxLength 3 and "abcd"
            // keep "abc".
            if (maxLength > 0)
            {
                int length = value.length();
                if (length > maxLength)
                {// 超过了长度限制
                    value = value.substring(0, maxLength);
                }
            }

            if (bByteLen && maxLength > 0)
            {//按字节算长度开启
                int byteLength = calculateLength(value);
                if (byteLength > maxLength)
                {//超过了 最大字节数限制
                    int index;
                    // Equal lengths mean every char weighed 1, so the cut index is maxLength
                    // itself and the loop is not needed.
                    if (value.length() == byteLength)
                    {//都是英文
                        index = maxLength;
                    }
                    else
                    {
                        index = -1;
                        String subValue = value;
                        // Drops one char at a time from the end until the weighted length fits.
                        // Example: maxLength 5 and "ab中文" (weight 6) drops "文" and leaves "ab中"
                        // (weight 4), so the index is 3. The loop ends because removing chars
                        // always lowers the weight, at the latest at the empty string (index 0).
                        while (index == -1)
                        {
                            subValue = subValue.substring(0, subValue.length() - 1);
                            if (calculateLength(subValue) <= maxLength)
                            {
                                index = subValue.length();
                            }
                        }
                    }
                    value = value.substring(0, index);
                }
            }

            // Writing back changes the text and calls onTextChanged again; removing spaces and
            // truncating give the same result when repeated, so that second pass finds no change
            // and stops.
            if (!value.equals(s.toString()))
            {
                if (s instanceof Editable)
                {
                    // replaceDiff edits only the span that differs instead of setting the whole
                    // text.
                    OnTextChangedListener.replaceDiff((Editable) s, value);
                }
                else
                {
                    // A non-Editable sequence is replaced wholesale, and the cursor is then moved
                    // to the end.
                    setText(value);
                    setSelection(length());
                }
            }
        }

        // 根据焦点和文本内容切换显示的图标
        if (hasFocus)
        {
            // Icons follow typing only while the view is focused; an unfocused view keeps the mark
            // it had.
            boolean flag = length() > 0;
            // 是否显示清除图标
            updateIconStatus(flag);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        if (onTextChangedListener != null)
        {
            // The text before the change and the changed range are stored on the listener's public
            // fields before its callback, so onTextChange can compare them with the new text.
            onTextChangedListener.textBeforeTextChanged = s.subSequence(0, s.length());
            onTextChangedListener.start = start;
            onTextChangedListener.count = count;
            onTextChangedListener.after = after;
            onTextChangedListener.beforeTextChanged(this, s, start, count, after);
        }
    }

    public void afterTextChanged(Editable s)
    {
        if (onTextChangedListener != null)
        {
            onTextChangedListener.afterTextChanged(this, s);
        }
    }

    /**
     * 输入边划错的抖动效果
     */
    public void setShakeAnimation()
    {
        this.setAnimation(shakeAnimation(5));
    }

    /**
     * 抖动 static Animation
     *
     * @param counts 抖动次数
     * @return
     */
    public static Animation shakeAnimation(int counts)
    {
        // The interpolated offset swings between -10 and +10 px along x, and
        // CycleInterpolator(counts) repeats that swing counts times within the 500 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    /**
     * 对输入内容是否满足要求进行检测
     *
     * @return
     */
    public boolean isValid()
    {
        return isValid("");
    }

    public boolean isValid(int stringResId)
    {
        return isValid(getResources().getString(stringResId));
    }

    /**
     * @param showMessageIfInvalid 无效时弹出的提示
     * @return
     */
    public boolean isValid(String showMessageIfInvalid)
    {
        // Reports only the stored flag and shows the toast when it is false; the text is not
        // examined.
        if (!isValid)
        {
            ToastUtil.toastFree(showMessageIfInvalid);
        }
        return isValid;
    }

    public void setValid(boolean valid)
    {
        isValid = valid;
    }

    /**
     * 根据弹窗提示文案来检测输入框是否为空，非空情况下直接返回false，空情况下会设置输入框无效并弹出提示，弹出提示成功后返回true
     *
     * @param showMessageIfEmpty
     * @return boolean
     */
    public boolean checkIsEmpty(String showMessageIfEmpty)
    {
        return checkIsEmpty(showMessageIfEmpty, -1);
    }

    public boolean checkIsEmpty(int showMessageIfEmptyResId)
    {
        return checkIsEmpty(showMessageIfEmptyResId, -1);
    }

    public boolean checkIsEmpty(int showMessageIfEmptyResId, int timeoutDismiss)
    {
        return checkIsEmpty(getResources().getString(showMessageIfEmptyResId), timeoutDismiss);
    }

    public boolean checkIsEmpty(String showMessageIfEmpty, int timeoutDismiss)
    {
        // Whitespace-only text counts as empty. In that case the field is marked invalid, the
        // message is shown, the icons are refreshed and focus is requested; this method never sets
        // validity back to true.
        if (TextUtils.isEmpty(getText().toString().trim()))
        {
            // 如果为空，则答案不对 并弹出Toast信息，告诉用户
            setValid(false);
            ToastUtil.toastFree(showMessageIfEmpty, timeoutDismiss);
            updateIconStatus();
            requestFocus();
            return true;
        }
        return false;
    }

    /**
     * 计算字符串的长度，中文占2字节，英文占1字节
     */
    private int calculateLength(String value)
    {
        // Weighted length: any char at or above 0x0080 adds 2 and every other char adds 1.
        // Example: "ab中" gives 1 + 1 + 2 = 4.
        char[] chars = value.toCharArray();
        int length = 0;
        for (int i = 0; i < chars.length; i++)
        {
            if ((chars[i] >= 0x2E80 && chars[i] <= 0xFE4F) ||
                    (chars[i] >= 0xA13F && chars[i] <= 0xAA40) || chars[i] >= 0x0080)
            { // 中文字符
                length += 2;
            }
            else
            { // 英文字符
                length += 1;
            }
        }
        return length;
    }

    /**
     * 获取EditText最大允许输入长度 int
     *
     * @param et
     * @return
     */
    public int getMaxLength(EditText et)
    {
        // Reads the limit from the given view's LengthFilter through its private field mMax. It
        // returns 0 when no such filter is found or reflection throws, and with several such
        // filters the last one wins.
        int len = 0;
        try
        {
            for (InputFilter tempFilter : et.getFilters())
            {
                Class<? extends InputFilter> clazz = tempFilter.getClass();
                if (clazz.getName().equals("android.text.InputFilter$LengthFilter"))
                {
                    for (Field f : clazz.getDeclaredFields())
                    {
                        if (f.getName().equals("mMax"))
                        {
                            f.setAccessible(true);
                            len = (Integer) f.get(tempFilter);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * 设置输入框的最大长度 void
     *
     * @param maxLength
     */
    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    /**
     * 设置是否需要移除空格 void
     *
     * @param isNeedRemoveSpaces
     */
    public void setNeedRemoveSpaces(boolean isNeedRemoveSpaces)
    {
        this.isNeedRemoveSpaces = isNeedRemoveSpaces;
    }

    /**
     * @param bByteLen
     * @discription 是否开启按字节算长度 加上测试编辑框
     */
    public void setByteLenControl(boolean bByteLen, EditTextCheckable tvEdit)
    {
        this.bByteLen = bByteLen;
        // The filter limit is read only while maxLength is still -1, so a value from setMaxLength
        // takes precedence; a result of 0 leaves both length limits off in onTextChanged.
        if(maxLength == -1)
        {
            maxLength = getMaxLength(tvEdit);
        }
    }

    /**
     * focus改变时的监听
     *
     */
    public static abstract class OnCheckableFocusChangeListener
    {
        public abstract void onFocusChange(EditTextCheckable editTextCustom, boolean hasFocus);
    }

    /**
     * text改变改变监听器
     *
     */
    public static abstract class OnTextChangedListener
    {
        /**
         * These fields are filled by beforeTextChanged just before each edit.
         */
        public int start;
        public int count;
        public int after;
        public CharSequence textBeforeTextChanged;

        /**
         * 以old为标准替换new,显示出替换的区域
         *
         * @param oldText
         * @param newText void
         */
        public static void replaceDiff(Editable oldText, CharSequence newText)
        {
            //1、判断开头st
            int changeSt = 0;
            // Skips the common prefix and then the common suffix, and replaces only what lies
            // between. Example: old "ab cd" and new "abcd": the prefix stops at changeSt 2, the
            // suffix matches "cd" so changeEn is 3, diff is empty, and replace(2, 3, "") leaves
            // "abcd".
            int changeEn = oldText.length();
            while (changeSt < oldText.length() && newText.length() > changeSt && changeSt < changeEn && oldText.charAt(changeSt) == newText.charAt(changeSt))
            {
                changeSt++;
            }
            //2、判断结尾en
            int len = 0;
            CharSequence oldChange = oldText.subSequence(changeSt, oldText.length());
            CharSequence newChange = newText.subSequence(changeSt, newText.length());
            // The suffix is searched only in the parts after changeSt, so prefix and suffix never
            // overlap.
            while (len < oldChange.length() && newChange.length() > len && oldChange.charAt(oldChange.length() - 1 - (len)) == newChange.charAt(newChange.length() - 1 - (len)))
            {
                len++;
                changeEn = oldText.length() - (len);
            }
            //3、截取diff，并替换
            CharSequence diff = newChange.subSequence(0, newChange.length() - len);
            oldText.replace(changeSt, changeEn, diff);

            LogUtils.i(OnTextChangedListener.class.getSimpleName(), "更新内容：changeSt:" + changeSt + ", changeEn:" + changeEn + ", diff:" + diff.toString().replace(" ", "︺") + ", rst:" + oldText.toString());
        }

        public boolean onTextChange(EditTextCheckable editTextCustom, String text)
        {
            // An override that returns true skips the built-in space and length filtering for that
            // edit.
            return false;
        }

        /**
         * text changed before
         *
         * @param editTextCustom
         * @param s
         * @param start
         * @param count
         * @param after
         * @return
         */
        public boolean beforeTextChanged(EditTextCheckable editTextCustom, CharSequence s, int start, int count, int after)
        {
            return false;
        }

        /**
         * text changed after
         */
        public boolean afterTextChanged(EditTextCheckable editTextCustom, Editable s)
        {
            return false;
        }

    }

    /**
     * 带文字描述的弹窗
     *
     * @param activity
     * @param showBitmapDrawable
     * @return AlertDialog
     */
    public static AlertDialog showImage(final Activity activity, Drawable showBitmapDrawable)
    {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        View view = LayoutInflater.from(activity).inflate(R.layout.view_alertdialog_info_help, null);
        ImageView helpImage = (ImageView) view.findViewById(R.id.iv_help); // 设置图片
        helpImage.setImageDrawable(showBitmapDrawable);
        // Tapping the image closes the dialog; a tap outside it or the back key also cancels it.
        helpImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true); // 点击外部
        dialog.setCancelable(true);// 点击返回键
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        //在Dialog对应的window使用setLayout(width,height)来重新设置宽高无效。Dialog内部真正使用的是DecorView对应的LayoutParams，
        // 所以要通过LayoutParams来设置宽高，对应的WindowManager.LayoutParams的属性为width和height.
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width less 32 dp, converted to px by DeviceUtils.
        params.width = DeviceUtils.getScreenWidth(activity) - DeviceUtils.dip2px(activity, 32);
        window.setAttributes(params);
        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


    /**
     * 长度要求下限的焦点改变监听器
     */
    public static class CareLengthFocusChangeListener extends OnCheckableFocusChangeListener
    {

        /**
         * Minimum length of the trimmed text, checked only when focus is lost.
         */
        private int minimumLength;

        public CareLengthFocusChangeListener(int minimumLength)
        {
            this.minimumLength = minimumLength;
        }

        @Override
        public void onFocusChange(EditTextCheckable editTextCustom, boolean hasFocus)
        {
            if (!hasFocus)
            {
                // Example: minimumLength 6 and "  abc  " trim to 3 chars, so the field turns
                // invalid; 6 or more trimmed chars make it valid again.
                if (editTextCustom.getText().toString().trim().length() < minimumLength)
                {
                    editTextCustom.setValid(false);
                }
                else
                {
                    editTextCustom.setValid(true);
                }

                // Refreshes the icon for the new validity; onFocusChange refreshes it once more
                // after this listener returns.
                editTextCustom.updateIconStatus();
            }
        }

    }

}
