/*
 * Adjusts a dialog for accessibility when it appears: the scroll view gets a pane title from a
 * string resource, and the positive and negative buttons get a 48dp minimum height. Mode 0 serves
 * SoundThemeManagerActivity, and every other mode serves TranslationModelsActivity. The
 * TranslationModelsActivity path also announces the title, gives the buttons a minimum width and
 * registers the dialog with ViewTranslator. The dialog must have both buttons when it is shown.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.galbemex.gui.SoundThemeManagerActivity;
import dk.galbemex.gui.TranslationModelsActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener{
        
        /**
         * Decides which activity type this.activity is cast to in onShow.
         */
        public final int mode;
        public final AppCompatActivity activity;

        public final ScrollView accessibleView;

        public final int accessibilityMessageResId;

        /**
         * The dialog whose positive and negative buttons are resized.
         */
        public final AlertDialog dialogHelper;

        public DialogShowListener(AppCompatActivity baseActivity, ScrollView scrollView, int messageResId, AlertDialog alertDialog, int mode) {
            this.mode=mode;
            this.activity = baseActivity;
            this.accessibleView = scrollView;
            this.accessibilityMessageResId = messageResId;
            this.dialogHelper = alertDialog;
        }

        @Override
        public final void onShow(DialogInterface dialogInterface) {
            switch ( mode ) {

                default:
                    /*Translation Models*/
                    final TranslationModelsActivity activity = (TranslationModelsActivity) this.activity;
                    String string = activity.getString(this.accessibilityMessageResId);
                    androidx.core.view.ViewCompat.setAccessibilityPaneTitle(this.accessibleView, string);
                    this.accessibleView.announceForAccessibility(string);
                    // Screen density scales 48dp to pixels; for example, a density of 2.0 gives 96
                    // pixels.
                    float maxDelay = activity.getResources().getDisplayMetrics().density;
                    // 48dp minimum touch target for the positive and negative buttons
                    final int roundViewWidth = (int) (maxDelay * 48.0f);
                    // -1 and -2 are the dialog's positive and negative button ids.
                    final int[] buttonIds = {-1, -2};
                    for (int index = 0; index < 2; index++) {
                        Button button = this.dialogHelper.getButton(buttonIds[index]);
                        button.setMinHeight(roundViewWidth);
                        button.setMinimumWidth(roundViewWidth);
                    }
                    // The dialog is registered only after its buttons have been resized.
                    ViewTranslator.trackDialog(this.dialogHelper);
                break;

                case 0:
                    /*Sound System Theme Manager*/
                    final SoundThemeManagerActivity soundThemeManagerActivity = (SoundThemeManagerActivity) this.activity;
                    String string2 = soundThemeManagerActivity.getString(this.accessibilityMessageResId);
                    androidx.core.view.ViewCompat.setAccessibilityPaneTitle(this.accessibleView, string2);
                    TextView positiveButton = this.dialogHelper.getButton(-1);
                    TextView negativeButton = this.dialogHelper.getButton(-2);
                    // The height uses the activity's dp helper; unlike the other mode, the width
                    // is left as is.
                    positiveButton.setMinHeight(soundThemeManagerActivity.dp(48));
                    negativeButton.setMinHeight(soundThemeManagerActivity.dp(48));
            }
        }
    }
