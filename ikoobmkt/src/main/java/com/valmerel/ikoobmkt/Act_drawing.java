/*
 * Shows a draw result passed in intent extras, over the lock screen and with the screen kept on.
 * The "isWinner" extra picks one of two layouts. The string "true" gives the winning image and a
 * button that asks for confirmation in a dialog before closing; any other value gives the losing
 * image and a button that closes at once. The "msg" extra is shown as the message text.
 */
package com.valmerel.ikoobmkt;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Act_drawing extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drawing);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        String isWinner = getIntent().getStringExtra("isWinner");
        ImageView iv_isWinner = findViewById(R.id.iv_isWinner);
        Button bt_close = findViewById(R.id.bt_close);
        TextView tv_msg = findViewById(R.id.tv_msg);

        tv_msg.setText(getIntent().getStringExtra("msg"));

        // Only the exact string "true" counts as a win; "TRUE" or "yes" take the else branch.
        if (isWinner.equals("true")) {
            iv_isWinner.setBackgroundColor(Color.BLUE);
            iv_isWinner.setImageResource(R.mipmap.win);
            // Colour 0 is fully transparent, so only the white text of the button stands out
            // against what lies behind it.
            bt_close.setBackgroundColor(0);
            bt_close.setText("\ub2f9\ucca8\uc790 \ud655\uc778");
            bt_close.setTextColor(Color.WHITE);
            bt_close.setOnClickListener(v -> {
                // Confirm closes the screen, while cancel only dismisses the dialog and leaves the
                // result showing.
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.msg_drawing))
                        .setPositiveButton("\ud655\uc778", (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        })
                        .setNegativeButton("\ucde8\uc18c", (dialog, which) -> dialog.dismiss()).show();
            });

        } else {
            iv_isWinner.setBackgroundColor(Color.RED);
            iv_isWinner.setImageResource(R.mipmap.lose);
            bt_close.setBackgroundColor(Color.WHITE);
            bt_close.setTextColor(Color.BLACK);
            bt_close.setText("\ub2eb\uae30");
            bt_close.setOnClickListener(v-> finish());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getIntent().removeExtra("msg");
        getIntent().removeExtra("isWinner");
    }
}
