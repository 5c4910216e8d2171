/*
 * Settings screen whose rows open the about, Bluetooth settings, display settings, more-apps and
 * login screens, show a timed progress dialog, or ask before exiting the app. Two buttons start
 * and stop the horizontal screen service, and serviceFlag records whether this screen started it.
 * onCreate reads the flag from the "SP1" preferences and onDestroy writes it back, so the state
 * survives a new instance. Starting the service first shows a checkbox confirmation dialog, unless
 * an earlier confirm stored "ischeck" as "1" in the "checkvalue" preferences. Exiting stops the
 * service, clears "SP1" and ends the process.
 */
package com.neusoft.hclink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hclink.aoa.HCLinkLog;

public class SetPage extends Activity {
    Button backButton, stopButton, openButton;
    TextView textView, textView1, textView2, textView3, textView4, textView5,
            textView6;
    private ProgressDialog pd;
    SharedPreferences sp1;
    Context ctx1;
    LayoutInflater lauoutInflater;
    private View checkbox;
    private CheckBox cBox;
    private AlertDialog di;
    /**
     * 0 means the service has not been started from here and 1 means it has; only those two values
     * are ever assigned, so the string stored by onDestroy is always "0" or "1".
     */
    private int serviceFlag = 0;

    /**
     * Static handle to the most recently created instance, assigned in onCreate and never cleared
     * in this class.
     */
    public static SetPage instance2 = null;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        instance2 = this;
        // Registers with ActivityControl, whose exit() is called from the exit dialog in showInfo.
        ActivityControl.getInstance().addActivity(this);

        ctx1 = this;
        sp1 = ctx1.getSharedPreferences("SP1", Context.MODE_PRIVATE); // 共享参数

        // The key is absent on first launch and after the exit dialog clears "SP1", so the flag
        // then keeps its default of 0; otherwise parseInt reads back the "0" or "1" written in
        // onDestroy.
        if (sp1.getString("serviceFlag", null) != null) {
            serviceFlag = Integer.parseInt(sp1.getString("serviceFlag", null));
            HCLinkLog.v("serviceFlag+++", sp1.getString("serviceFlag", null));
        }

        // Kept for the open button, which inflates a fresh checkbox view on each click.
        lauoutInflater = LayoutInflater.from(this);

        backButton = (Button) findViewById(R.id.button1);
        stopButton = (Button) findViewById(R.id.button2);
        openButton = (Button) findViewById(R.id.button3);
        textView = (TextView) findViewById(R.id.textView3);
        textView1 = (TextView) findViewById(R.id.textView4);
        textView2 = (TextView) findViewById(R.id.textView5);
        textView3 = (TextView) findViewById(R.id.textView6);

        textView4 = (TextView) findViewById(R.id.textView7);
        textView5 = (TextView) findViewById(R.id.textView8);
        textView6 = (TextView) findViewById(R.id.textView9);

        textView.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SetPage.this, AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        textView1.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(mIntent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        // The strings are read once in the listener's instance initializer, when onCreate creates
        // the listener, rather than on every click.
        textView2.setOnClickListener(new Button.OnClickListener() {
            String pushTitle, pushMessage, pushok;
            {
                pushTitle = getResources().getString(R.string.push_title);
                pushMessage = getResources().getString(R.string.push_message);
                pushok = getResources().getString(R.string.push_ok);
            }

            public void onClick(View v) {
                // Each click shows a modal progress dialog; after 3000 ms the posted runnable
                // dismisses it and shows a centered toast.
                pd = ProgressDialog.show(SetPage.this, pushTitle, pushMessage);
                // The Handler is created on the UI thread inside onClick, so the delayed runnable
                // also runs on the UI thread and can touch the dialog and the toast.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        // A duration of 1 is the value of Toast.LENGTH_LONG.
                        Toast toast = Toast.makeText(getApplicationContext(), pushok, 1);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }, 3000);
            }
        });

        textView3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
                startActivity(mIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        textView4.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SetPage.this, MoreAPPs.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        textView5.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SetPage.this, Login.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        textView6.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                showInfo();
            }
        });

        backButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        // Fetched once and captured by the stop and open listeners below.
        final String screenOn = getResources().getString(R.string.horizontalscreen_on);
        final String screenOpen = getResources().getString(R.string.horizontalscreen_open);
        final String screenClose = getResources().getString(R.string.horizontalscreen_close);

        stopButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Stopping happens only when this screen recorded a start; with a flag of 0 the
                // click does nothing and shows no toast.
                if (serviceFlag == 1) {
                    Intent service = new Intent();
                    service.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
                    // setPackage makes the intent explicit to this app; Android 5.0 and later
                    // reject implicit intents for starting or stopping services.
                    service.setPackage(getPackageName());
                    stopService(service);
                    serviceFlag = 0;
                    Toast.makeText(getApplicationContext(), screenClose, Toast.LENGTH_SHORT).show();
                }
            }
        });

        openButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // A new view is inflated on each click because a view can belong to only one
                // dialog; createDialog reads the checkbox and cBox fields, so both must be
                // assigned before it is called.
                checkbox = lauoutInflater.inflate(R.layout.checkbox, null);
                cBox = (CheckBox) checkbox
                        .findViewById(R.id.check);
                SharedPreferences sp = getSharedPreferences("checkvalue",
                        Context.MODE_PRIVATE);
                String check = sp.getString("ischeck", "");
                // "ischeck" defaults to "" when the key is missing, so the check passes only after
                // the dialog's confirm has stored "1", i.e. the user ticked the box; the service
                // then starts without asking.
                if (check.endsWith("1")) {

                    AlertDialog mDialog = createDialog();
                    mDialog.dismiss();

                    // Same start logic as the dialog's confirm: a flag of 0 starts the service and
                    // sets it to 1, and a flag of 1 only reports that the mode is already on.
                    if (serviceFlag == 0) {
                        Intent service = new Intent();
                        service.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
                        service.setPackage(getPackageName());
                        startService(service);
                        serviceFlag = 1;
                        Toast.makeText(getApplicationContext(), screenOpen, Toast.LENGTH_SHORT).show();
                    } else if (serviceFlag == 1) {
                        Toast.makeText(getApplicationContext(), screenOn, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // First use, or after confirming with the box unticked: show the dialog.
                    // Confirm stores the box state and starts the service, and cancel leaves
                    // everything unchanged.
                    AlertDialog mDialog = createDialog();
                    mDialog.show();
                }

            }
        });

    }

    /**
     * Asks before exiting. Confirm stops the service whatever the flag says, because a service
     * started by an earlier instance may still be running, then tears the app down. Cancel's empty
     * listener just lets the dialog close.
     */
    public void showInfo() {
        String title = getResources().getString(R.string.exit_title);
        String content = getResources().getString(R.string.exit_content);
        String cancel = getResources().getString(R.string.exit_cancel);
        String confirm = getResources().getString(R.string.exit_confirm);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(
                        content)
                .setPositiveButton(confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent service = new Intent();
                                service.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
                                service.setPackage(getPackageName());
                                stopService(service);
                                serviceFlag = 0;

                                // Clearing "SP1" removes the saved serviceFlag, so the next
                                // onCreate starts from 0, matching the service just stopped.
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.clear();
                                editor1.commit();
                                ActivityControl.getInstance().exit();

                                // Ends the whole process after ActivityControl.exit() has been
                                // called.
                                System.exit(0);
                            }
                        })
                .setNegativeButton(cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }

    /**
     * Builds the start confirmation dialog without showing it and also keeps it in di. Its custom
     * view is the checkbox field, so the caller must first inflate checkbox and look up cBox. Only
     * the confirm button has an effect.
     */
    public AlertDialog createDialog() {
        String dia_meg = getResources().getString(R.string.horizontalscreen_messagebox_message);
        String dia_sure = getResources().getString(R.string.horizontalscreen_messagebox_confirm);
        String dia_cancel = getResources().getString(R.string.horizontalscreen_messagebox_cancel);

        final String screenOn = getResources().getString(R.string.horizontalscreen_on);
        final String screenOpen = getResources().getString(R.string.horizontalscreen_open);
        final String screenClose = getResources().getString(R.string.horizontalscreen_close);

        di = new AlertDialog.Builder(this).setTitle("")
                .setMessage(dia_meg).setView(checkbox)
                .setNegativeButton(dia_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(dia_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = getSharedPreferences(
                                "checkvalue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Stores "1" when ticked and "0" otherwise; only "1" makes later open
                        // clicks skip this dialog.
                        if (cBox.isChecked() == true) {

                            String ischeck = "1";
                            editor.putString("ischeck", ischeck);

                        } else {
                            String ischeck = "0";
                            editor.putString("ischeck", ischeck);
                        }
                        editor.commit();

                        // The service starts only from the "not started" state, so repeated
                        // confirms never issue a second start while the flag is 1.
                        if (serviceFlag == 0) {
                            Intent service = new Intent();
                            service.setAction("com.neusoft.hclink.screencontrol.HorizontalScreenService");
                            service.setPackage(getPackageName());
                            startService(service);
                            serviceFlag = 1;
                            Toast.makeText(getApplicationContext(), screenOpen, Toast.LENGTH_SHORT).show();
                        } else if (serviceFlag == 1) {
                            Toast.makeText(getApplicationContext(), screenOn, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).create();
        return di;
    }

    /**
     * Saves the flag so the next onCreate knows whether the service was started from this screen;
     * commit writes synchronously before the method returns.
     */
    public void onDestroy() {
        super.onDestroy();
        HCLinkLog.v("server=========", "set_onDestroy");
        SharedPreferences.Editor editor = sp1.edit();
        editor.putString("serviceFlag", String.valueOf(serviceFlag));
        editor.commit();
        HCLinkLog.v("serviceFlag", "" + serviceFlag);
    }

    /**
     * Handles the back key the same way as the back button: finishes with a fade and returns true
     * so the key is not passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
