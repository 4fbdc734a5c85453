package control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import barbuttonCategories.BarButtonType;

import privalia.outlookmessenger.R;

/**
 * Left (Group_First) or right (Group_Last) half of a segmented switch inside a RadioGroup.
 * It has no radio circle; the checked half is filled blue, the other shows the bar button look.
 */
public class SegmentControl extends RadioButton {

    public SegmentControl(Context context, BarButtonType type) {
        super(context);
        float r = 6 * context.getResources().getDisplayMetrics().density;
        GradientDrawable checked = new GradientDrawable();
        checked.setColor(Color.parseColor("#3198fc"));
        StateListDrawable background = new StateListDrawable();
        if (type == BarButtonType.Group_First) {
            checked.setCornerRadii(new float[] { r, r, 0, 0, 0, 0, r, r });
            background.addState(new int[] { android.R.attr.state_checked }, checked);
            background.addState(new int[0],
                    context.getResources().getDrawable(R.drawable.navigationbar_buttonleft));
        } else {
            checked.setCornerRadii(new float[] { 0, 0, r, r, r, r, 0, 0 });
            background.addState(new int[] { android.R.attr.state_checked }, checked);
            background.addState(new int[0],
                    context.getResources().getDrawable(R.drawable.navigationbar_buttonright));
            // the two halves overlap their borders by one pixel
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = -1;
            setLayoutParams(params);
        }
        setBackgroundDrawable(background);
        setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        setGravity(Gravity.CENTER);
        setPadding(18, 6, 18, 6);
        setTextColor(new ColorStateList(
                new int[][] { { android.R.attr.state_checked }, new int[0] },
                new int[] { Color.WHITE, Color.LTGRAY }));
    }
}
