package ru.belvonia.android.library.wheel.widget;
// COMPILE STUB - to be replaced
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import ru.belvonia.android.library.wheel.adapters.WheelViewAdapter;
import ru.belvonia.android.library.wheel.interfaces.OnWheelChangedListener;
public class WheelView extends View {
    private int mCurrent;
    public WheelView(Context context) { super(context); }
    public WheelView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setViewAdapter(WheelViewAdapter adapter) {}
    public void setCyclic(boolean cyclic) {}
    public void setCurrentItem(int index) { mCurrent = index; }
    public int getCurrentItem() { return mCurrent; }
    public void addChangingListener(OnWheelChangedListener listener) {}
}
