/*
 * Binds the media streaming layout, whose LinearLayout root must hold one EditText and two Buttons
 * under fixed IDs. inflate builds the view tree and hands it to bind. bind looks up each view and
 * returns a binding with every field set, or throws naming the first ID it could not find.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityStreamMediaBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final EditText filePathTxt;

    public final Button mediaFileSelectBtn;

    public final Button mediaFileStreamBtn;

    private ActivityStreamMediaBinding(LinearLayout rootView, EditText filePathTxt, Button mediaFileSelectBtn,
            Button mediaFileStreamBtn) {
        this.rootView = rootView;
        this.filePathTxt = filePathTxt;
        this.mediaFileSelectBtn = mediaFileSelectBtn;
        this.mediaFileStreamBtn = mediaFileStreamBtn;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityStreamMediaBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityStreamMediaBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                     boolean attachToParent) {
        // The parent, if given, supplies layout parameters only; the root is added to it below
        // when attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_stream_media, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityStreamMediaBinding bind(View rootView) {
        int id;
        // Lookups run file_path_txt, media_file_select_btn, media_file_stream_btn; if only the
        // stream button is missing, the first two succeed and id is left at
        // R.id.media_file_stream_btn for the message.
        missingId: {
            id = R.id.file_path_txt;
            EditText filePathTxt = ViewBindings.findChildViewById(rootView, id);
            if (filePathTxt != null) {
                id = R.id.media_file_select_btn;
                Button mediaFileSelectBtn = ViewBindings.findChildViewById(rootView, id);
                if (mediaFileSelectBtn != null) {
                    id = R.id.media_file_stream_btn;
                    Button mediaFileStreamBtn = ViewBindings.findChildViewById(rootView, id);
                    if (mediaFileStreamBtn != null) {
                        // Casting throws ClassCastException if the layout's root is not a
                        // LinearLayout.
                        return new ActivityStreamMediaBinding((LinearLayout) rootView, filePathTxt,
                                mediaFileSelectBtn, mediaFileStreamBtn);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
