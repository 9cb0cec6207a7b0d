/*
 * Exit confirmation dialog. The prompt text comes from the launching intent. Cancel closes with
 * result code 5, and OK flags the exit and finishes, after which onDestroy kills the app's
 * process.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.atuccas.R;

public class ActivityDialogSalir extends BaseActivity implements View.OnClickListener {
    /**
     * Set only by confirmExit; onDestroy reads it to decide between a normal destroy and killing
     * the process.
     */
    private boolean exitRequested = false;

    /**
     * The prompt of the most recent createIntent call made in this process; the intent carries it
     * too, so a dialog recreated in a new process still has it.
     */
    private static int exitPromptRes;

    public static Intent createIntent(Context context) {
        // Uses the default R.string.exit_prompt text; createIntentWithPrompt takes any other
        // string resource.
        return createIntentWithPrompt(context, R.string.exit_prompt);
    }

    public static Intent createIntentWithPrompt(Context context, int promptResId) {
        exitPromptRes = promptResId;
        return new Intent(context, ActivityDialogSalir.class).putExtra("prompt", promptResId);
    }

    private void confirmExit() {
        exitRequested = true;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                // A result code of 5 rather than RESULT_CANCELED lets the caller tell the Cancel
                // button apart from a Back press, which yields RESULT_CANCELED.
                setResult(5, new Intent());
                finish();
                break;
            case R.id.tvOK:
                confirmExit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appInitEnabled = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (exitRequested) {
            // Killing the process ends every activity and service of the app at once, not just
            // this dialog.
            Process.killProcess(Process.myPid());
        }
        super.onDestroy();
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_dialog_salir);
        View root = getWindow().getDecorView();
        FontUtils.findTextViewWithFont(root, R.id.tvTitle, "Anivers.otf");
        FontUtils.findTextViewWithFont(root, R.id.tvInfo, "Anivers.otf");
        FontUtils.findTextViewWithFont(root, R.id.tvCancel, "Anivers.otf").setOnClickListener(this);
        FontUtils.findTextViewWithFont(root, R.id.tvOK, "Anivers.otf").setOnClickListener(this);
        ((TextView) findViewById(R.id.tvInfo)).setText(getIntent().getIntExtra("prompt", exitPromptRes));
    }
}
