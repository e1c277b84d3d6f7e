package org.fenvotra.history.widget;
// COMPILE STUB - to be replaced
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
public class ProgressBarCircularIndeterminate extends View {
    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) { super(context, attrs); }
}
