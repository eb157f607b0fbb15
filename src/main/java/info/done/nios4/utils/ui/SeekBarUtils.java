/*
 * Do-nothing SeekBar change listener; callers subclass it and override only the callbacks they
 * need.
 */
package info.done.nios4.utils.ui;

import android.widget.SeekBar;

public class SeekBarUtils
{
    public static class ChangeListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }
}
