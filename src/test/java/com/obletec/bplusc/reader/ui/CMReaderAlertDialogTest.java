/*
 * Shows CMReaderAlertDialog in a set-up activity and clicks its buttons by slot number. It checks
 * which listener fires and whether the dialog stays up. Back runs the cancel action only until
 * clear removes it.
 */
package com.obletec.bplusc.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reader's alert dialog: its buttons reach the caller's listeners, Back its cancel action. */
@RunWith(RobolectricTestRunner.class)
public class CMReaderAlertDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void twoButtonDialogPassesEachButtonToItsListener() {
        final int[] which = {0};
        // The third argument selects the layout: 2 gives the two-button form, 1 the single-button
        // form.
        final CMReaderAlertDialog dialog = new CMReaderAlertDialog(activity, 0, 2);
        dialog.setTitleTxt("title")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        // Records the which value the DialogInterface listener receives; the
                        // positive button passes 1.
                        which[0] = w;
                    }
                })
                .setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                    public void onClick(View v) {
                        // -1 marks that the negative button's View listener ran.
                        which[0] = -1;
                    }
                }).show();
        assertEquals(View.VISIBLE, dialog.getButton(2).getVisibility());
        dialog.getButton(2).performClick();
        assertEquals(-1, which[0]);
        assertTrue("a View listener closes the dialog itself", dialog.isShowing());
        dialog.getButton(1).performClick();
        // The positive button passes 1 and dismisses the dialog.
        assertEquals(1, which[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleButtonDialogUsesSlotFourAndBackRunsTheCancelAction() {
        final boolean[] cancelled = {false};
        CMReaderAlertDialog dialog = new CMReaderAlertDialog(activity, 0, 1);
        // The cast picks the View.OnClickListener overload for the null listener.
        dialog.setCustomMessage(android.R.string.ok).setPositiveButton(android.R.string.ok, (View.OnClickListener) null);
        dialog.setCancelAction(new CMReaderAlertDialog.CancelAction() {
            public void cancel() {
                cancelled[0] = true;
            }
        });
        dialog.show();
        // The single-button form shows its button in slot 4 and hides slot 1.
        assertEquals(View.VISIBLE, dialog.getButton(4).getVisibility());
        assertEquals(View.GONE, dialog.getButton(1).getVisibility());
        // Back runs the cancel action and dismisses the dialog.
        dialog.onBackPressed();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
        // After clear, showing again and pressing back must not reach the old action.
        dialog.clear();
        cancelled[0] = false;
        dialog.show();
        dialog.onBackPressed();
        assertFalse("clear drops the cancel action", cancelled[0]);
    }
}
