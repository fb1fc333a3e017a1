/*
 * Dialog for naming the joined output. onCreate splits the given path's file name into an editable
 * name and a fixed extension. OK ends in saveFile, which checks the name, builds the path and
 * hands it to SelectAudioActivity to start the join, and submit offers the same to other callers.
 * Cancel just closes it.
 */
package zalledex.djnamemixer.joiner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zalledex.djnamemixer.R;

import java.io.File;

import unnamed.AudioUtils;
import unnamed.FileNameActionListener;
import unnamed.SaveFileListener;

public class SaveFileDialog extends Dialog implements View.OnClickListener {
    public RelativeLayout cancelButton;
    public EditText fileNameEdit;
    /**
     * Starts as the given path and becomes the chosen one once saveFile accepts a name.
     */
    public String outputPath;
    public String path ;
    public RelativeLayout okButton;
    public SaveListener listener;
    public TextView extensionView;

    @SuppressLint("WrongConstant")
    public final void saveFile() {
        String trim = this.fileNameEdit.getText().toString().trim();
        String trim2 = this.extensionView.getText().toString().trim();
        String str = this.path;
        // The directory keeps its trailing separator: "/a/b/mix.mp3" gives "/a/b/". The new path
        // is that plus the typed name plus the extension text, for example "/a/b/" + "party" +
        // extension.
        String substring = str.substring(0, str.lastIndexOf(File.separator) + 1);
        // Checks run in order: a blank name, then any of AudioUtils.invalidChars, then an existing
        // file, each with its own toast that leaves the dialog open.
        if (!TextUtils.isEmpty(trim)) {
            boolean valid = true;
            for (String invalidChar : AudioUtils.invalidChars) {
                if (trim.contains(invalidChar)) {
                    valid = false;
                    break;
                }
            }
            if (valid) {
                this.outputPath = substring + trim + trim2;
                // An existing file is never overwritten; the user must pick another name.
                if (new File(this.outputPath).exists()) {
                    Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.file_exist), Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog closes before the merge starts; with no listener it only closes.
                dismiss();
                if (this.listener != null) {
                    // The only listener implementation hands the chosen path back to its activity
                    SaveFileListener saveFileListener = (SaveFileListener) this.listener;
                    SelectAudioActivity.setOutputPath(saveFileListener.activity, this.outputPath);
                    SelectAudioActivity.startMerge(saveFileListener.activity);
                    return;
                }
                return;
            }
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.choose_vaild_name), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.set_output_name), Toast.LENGTH_LONG).show();
    }

    /**
     * Static entry point to saveFile for code that holds a dialog reference.
     */
    public static void submit(SaveFileDialog saveFileDialog) {
        saveFileDialog.saveFile();
    }
    public SaveFileDialog(Context context, String str, SaveListener saveListener) {
        super(context);
        this.path = str;
        this.outputPath = this.path;
        this.listener = saveListener;
    }
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Full width, height fitted to content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // The keyboard opens with the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // It has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.save_file_dialog);
        this.cancelButton = (RelativeLayout) findViewById(R.id.btn_cancel);
        this.okButton = (RelativeLayout) findViewById(R.id.btn_ok);
        this.fileNameEdit = (EditText) findViewById(R.id.ed_file_name);
        this.extensionView = (TextView) findViewById(R.id.tv_extension);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.fileNameEdit.setOnEditorActionListener(new FileNameActionListener(this));
        String str = this.path;
        // The file name is the part after the last '/'; a path with no '/' leaves it empty.
        int lastIndexOf = str.lastIndexOf('/');
        String fileName = "";
        if (lastIndexOf != -1) {
            fileName = str.substring(lastIndexOf + 1);
        }
        String extension = AudioUtils.getExtension(fileName);
        // The name field gets the file name up to its last dot, so the last segment needs a dot:
        // lastIndexOf returns -1 otherwise and substring throws.
        this.fileNameEdit.setText(fileName.substring(0, fileName.lastIndexOf(".")));
       this.extensionView.setText(extension);
    }
    /**
     * Any click that is not OK, here Cancel, dismisses without saving.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ok) {
            saveFile();
        } else {
            dismiss();
        }
    }
    /**
     * Marker type with no methods; saveFile casts it to SaveFileListener to reach the activity.
     */
    public interface SaveListener {
}}
