/*
 * Backs two different RecyclerView lists, chosen by mode at construction. Mode 0 lists feedback
 * tickets for FeedbackActivity, and mode 1 lists voice effect choices for MainActivity. The items
 * and activity fields hold different types in each mode and are cast on use, so every method
 * switches on mode before touching them. selectEffect stores a chosen effect, saves it to
 * preferences, asks the bound service to apply it and rebinds all rows so the radio marks follow
 * the new state.
 */
package app.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.FeedbackManager;
import dk.galbemex.data.FeedbackUtils;
import dk.galbemex.data.ResultPost;
import dk.galbemex.gui.FeedbackActivity;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.SingleChoiceOptionHolder;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.DispatchHolder;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import testing.mrido1.gui.R;
import util.TextBuilder;
import app.messaging.IntBox;
import app.messaging.EffectsProcessor;

public final class FeedbackVoiceAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * A FeedbackActivity in mode 0 and a MainActivity in mode 1; each branch casts it to the type
     * its mode expects.
     */
    public final AppCompatActivity activity;
    /**
     * A List of FeedbackManager.FeedbackItem in mode 0 and an int array of effect values in mode
     * 1.
     */
    public final Object items;
    /**
     * 0 for the ticket list and 1 for the effect list; it is fixed by which constructor is used.
     */
    public final int mode;

    /**
     * Mode 0 constructor. The list reference is stored as given, so any later change to it shows
     * only after a notify call on the adapter.
     */
    public FeedbackVoiceAdapter(FeedbackActivity feedbackActivity, ArrayList arrayList) {
        this.mode = 0;
        this.activity = feedbackActivity;
        this.items = arrayList;
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int i) {
        int mode = this.mode;
        Object obj = this.items;
        AppCompatActivity baseActivity = this.activity;
        switch (mode) {
            case 0:
                FeedbackTicketHolder feedbackTicketHolder = (FeedbackTicketHolder) viewHolder;
                Context context = (FeedbackActivity) baseActivity;
                // Position i indexes the list directly; getItemCount returns the list size, so i
                // is always in range.
                FeedbackManager.FeedbackItem feedbackManager$FeedbackItem = (FeedbackManager.FeedbackItem) ((List) obj).get(i);
                TextView textView = feedbackTicketHolder.ticketId;
                TextView textView2 = feedbackTicketHolder.statusLabel;
                TextView textView3 = feedbackTicketHolder.typeLabel;
                textView.setText(feedbackManager$FeedbackItem.ticketId);
                feedbackTicketHolder.subjectLabel.setText(feedbackManager$FeedbackItem.subject);
                feedbackTicketHolder.messageLabel.setText(feedbackManager$FeedbackItem.message);
                feedbackTicketHolder.dateLabel.setText(feedbackManager$FeedbackItem.createdAt);
                // Each bind sets a new click listener that carries this row's item, because a
                // holder is reused for other positions.
                feedbackTicketHolder.itemView.setOnClickListener(new ClickListener(this, 1, feedbackManager$FeedbackItem));
                // Any type other than feature_request or bug_report, including null, shows as
                // general. Calling equals on the literal keeps a null type from throwing.
                if ("feature_request".equals(feedbackManager$FeedbackItem.type)) {
                    textView3.setText(R.string.feedback_type_request);
                    textView3.setTextColor(context.getColor(R.color.feedback_type_request));
                } else if ("bug_report".equals(feedbackManager$FeedbackItem.type)) {
                    textView3.setText(R.string.feedback_type_bug);
                    textView3.setTextColor(context.getColor(R.color.feedback_type_bug));
                } else {
                    textView3.setText(R.string.feedback_type_general);
                    textView3.setTextColor(context.getColor(R.color.feedback_type_general));
                }
                // The status follows the same pattern: replied and resolved have their own text
                // and color, and any other value, including null, shows as open.
                if ("replied".equals(feedbackManager$FeedbackItem.status)) {
                    textView2.setText(R.string.feedback_status_replied);
                    textView2.setTextColor(context.getColor(R.color.feedback_status_replied));
                } else if ("resolved".equals(feedbackManager$FeedbackItem.status)) {
                    textView2.setText(R.string.feedback_status_resolved);
                    textView2.setTextColor(context.getColor(R.color.feedback_status_resolved));
                } else {
                    textView2.setText(R.string.feedback_status_open);
                    textView2.setTextColor(context.getColor(R.color.feedback_status_open));
                }
                // When the ticket has replies, a ResultPost for its id is queued on
                // FeedbackUtils.executor, with the holder wrapped in a DispatchHolder, and the
                // method returns without touching replyContainer. With no replies, the container
                // is hidden (8 is View.GONE). Holders are reused, so this reset keeps a container
                // from an earlier row from staying visible.
                if (feedbackManager$FeedbackItem.replyCount > 0) {
                    String ticketId = feedbackManager$FeedbackItem.ticketId;
                    DispatchHolder dispatchHolder = new DispatchHolder(23, feedbackTicketHolder);
                    FeedbackUtils.executor.execute(new ResultPost(ticketId, 3, dispatchHolder));
                    return;
                }
                feedbackTicketHolder.replyContainer.setVisibility(8);
                return;
            default:
                SingleChoiceOptionHolder choiceHolder = (SingleChoiceOptionHolder) viewHolder;
                // Reads the effect value at this position. selected compares it with the current
                // EffectsProcessor.state value, so the checked radio follows the state each time a
                // row binds.
                int effect = ((int[]) obj)[i];
                boolean selected = EffectsProcessor.state.value == effect;
                MainActivity mainActivity = (MainActivity) baseActivity;
                String effectName;
                // TextBuilder.ordinal maps the effect value to 0 to 24, and each ordinal picks one
                // name string. An ordinal outside that range throws IncompatibleClassChangeError.
                switch (TextBuilder.ordinal(effect)) {
                    case 0:
                        effectName = mainActivity.getString(R.string.voice_effect_off);
                        break;
                    case 1:
                        effectName = mainActivity.getString(R.string.voice_effect_echo);
                        break;
                    case 2:
                        effectName = mainActivity.getString(R.string.voice_effect_deep);
                        break;
                    case 3:
                        effectName = mainActivity.getString(R.string.voice_effect_chipmunk);
                        break;
                    case 4:
                        effectName = mainActivity.getString(R.string.voice_effect_robot);
                        break;
                    case 5:
                        effectName = mainActivity.getString(R.string.voice_effect_radio);
                        break;
                    case 6:
                        effectName = mainActivity.getString(R.string.voice_effect_megaphone);
                        break;
                    case 7:
                        effectName = mainActivity.getString(R.string.voice_effect_monster);
                        break;
                    case 8:
                        effectName = mainActivity.getString(R.string.voice_effect_alien);
                        break;
                    case 9:
                        effectName = mainActivity.getString(R.string.voice_effect_underwater);
                        break;
                    case 10:
                        effectName = mainActivity.getString(R.string.voice_effect_chorus);
                        break;
                    case 11:
                        effectName = mainActivity.getString(R.string.voice_effect_telephone);
                        break;
                    case 12:
                        effectName = mainActivity.getString(R.string.voice_effect_ghost);
                        break;
                    case 13:
                        effectName = mainActivity.getString(R.string.voice_effect_whisper);
                        break;
                    case 14:
                        effectName = mainActivity.getString(R.string.voice_effect_harmony);
                        break;
                    case 15:
                        effectName = mainActivity.getString(R.string.voice_effect_vibrato);
                        break;
                    case 16:
                        effectName = mainActivity.getString(R.string.voice_effect_flanger);
                        break;
                    case 17:
                        effectName = mainActivity.getString(R.string.voice_effect_tape);
                        break;
                    case 18:
                        effectName = mainActivity.getString(R.string.voice_effect_bitcrush);
                        break;
                    case 19:
                        effectName = mainActivity.getString(R.string.voice_effect_titan);
                        break;
                    case 20:
                        effectName = mainActivity.getString(R.string.voice_effect_cyber_droid);
                        break;
                    case 21:
                        effectName = mainActivity.getString(R.string.voice_effect_crystal_fairy);
                        break;
                    case 22:
                        effectName = mainActivity.getString(R.string.voice_effect_dark_choir);
                        break;
                    case 23:
                        effectName = mainActivity.getString(R.string.voice_effect_space_comms);
                        break;
                    case 24:
                        effectName = mainActivity.getString(R.string.voice_effect_glitch);
                        break;
                    default:
                        throw new IncompatibleClassChangeError();
                }
                choiceHolder.radio.setChecked(selected);
                choiceHolder.name.setText(effectName);
                // Effect rows show only a name, so the option layout's summary line is hidden with
                // 8, View.GONE.
                choiceHolder.summary.setVisibility(8);
                // The spoken description is the effect name, a comma and space, then the selected
                // or not selected string. For example, the current echo row reads as its echo name
                // followed by the selected text.
                CharSequence description = ViewTranslator.concatenateTexts(effectName, ", ",
                        ViewTranslator.getTranslatedFormattedText(((MainActivity) baseActivity).getResources(),
                        selected ? R.string.accessibility_selected : R.string.accessibility_not_selected));
                choiceHolder.itemView.setContentDescription(description);
                // The delegate of the reused row view is reset before the click action is
                // replaced, so accessibility services get the effect name as the click label and
                // run a VoiceEffectAccessibilityCommand for this effect.
                ViewCompat.setAccessibilityDelegate(choiceHolder.itemView, null);
                ViewCompat.replaceAccessibilityAction(choiceHolder.itemView, AccessibilityActionCompat.ACTION_CLICK, effectName, new VoiceEffectAccessibilityCommand(this, effect, effectName));
                // The touch click listener gets the same effect value and name as the
                // accessibility action.
                choiceHolder.itemView.setOnClickListener(new ItemClickListener(this, effect, effectName));
                return;
        }
    }

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        // Counts whichever store the mode uses: the list size in mode 0 and the array length in
        // mode 1.
        switch (this.mode) {
            case 0:
                return ((List) this.items).size();
            default:
                return ((int[]) this.items).length;
        }
    }

    @Override // RecyclerView.Adapter
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type i is not read; each mode has exactly one row layout.
        switch (this.mode) {
            case 0:
                // attachToRoot is false because the RecyclerView attaches row views itself; the
                // parent is passed only so the layout parameters resolve.
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feedback_ticket, viewGroup, false);
                FeedbackTicketHolder feedbackTicketHolder = new FeedbackTicketHolder(inflate);
                // Each view is looked up once here, so binding can set text and colors without
                // further findViewById calls.
                feedbackTicketHolder.ticketId = (TextView) inflate.findViewById(R.id.text_ticket_id);
                feedbackTicketHolder.typeLabel = (TextView) inflate.findViewById(R.id.text_ticket_type);
                feedbackTicketHolder.statusLabel = (TextView) inflate.findViewById(R.id.text_ticket_status);
                feedbackTicketHolder.subjectLabel = (TextView) inflate.findViewById(R.id.text_ticket_subject);
                feedbackTicketHolder.messageLabel = (TextView) inflate.findViewById(R.id.text_ticket_message);
                feedbackTicketHolder.dateLabel = (TextView) inflate.findViewById(R.id.text_ticket_date);
                feedbackTicketHolder.replyContainer = (LinearLayout) inflate.findViewById(R.id.layout_ticket_reply_container);
                feedbackTicketHolder.replyContent = (TextView) inflate.findViewById(R.id.text_ticket_reply_content);
                return feedbackTicketHolder;
            default:
                // Mode 1 inflates the single choice option layout with the MainActivity's inflater
                // and wraps it in a SingleChoiceOptionHolder.
                return new SingleChoiceOptionHolder(((MainActivity) this.activity).getLayoutInflater().inflate(R.layout.item_single_choice_option, viewGroup, false));
        }
    }

    /**
     * Makes effect the current voice effect: it replaces EffectsProcessor.state with a new IntBox,
     * saves the effect's ordinal under voice_changer_mode in the global preferences, has a bound
     * service apply the effects, shows a message containing name, and rebinds all rows.
     */
    public void selectEffect(int effect, String name) {
        EffectsProcessor.state = new IntBox(effect != 0 ? effect : 1);
        MainActivity mainActivity = (MainActivity) activity;
        // apply() writes the preference asynchronously, so this call does not block the UI thread
        // on disk I/O.
        ClientPrefs.getGlobalPrefs(mainActivity).edit().putInt("voice_changer_mode", TextBuilder.ordinal(effect)).apply();
        // With no service bound, only the state and the saved preference change here.
        if (mainActivity.getService() != null) {
            mainActivity.getService().applyVoiceEffects();
        }
        ServerListUtils.showMessage(mainActivity, mainActivity.getString(R.string.voice_changer_active, name));
        // A full rebind is needed because each row computes selected from EffectsProcessor.state
        // at bind time; otherwise the old row would stay checked.
        notifyDataSetChanged();
    }

    /**
     * Mode 1 constructor. The effect values come from TextBuilder.values(25), and binding maps
     * their ordinals 0 to 24 to names.
     */
    public FeedbackVoiceAdapter(MainActivity mainActivity) {
        this.mode = 1;
        this.activity = mainActivity;
        this.items = TextBuilder.values(25);
    }
}
