/*
 * Do-nothing item-selection listener for adapter views such as spinners; callers subclass it and
 * override only the callback they need.
 */
package info.done.nios4.utils.ui;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerUtils
{
    public static class ItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }
}
