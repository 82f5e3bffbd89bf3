/*
 * Static helpers that build and immediately show dialogs: AlertDialog variants with fixed confirm,
 * cancel, allow/deny or copy buttons, and two custom dialogs anchored to the bottom of the screen
 * and built from layout resources. The alert methods return nothing, so callers react only through
 * the listeners they pass. bottomList and bottomSheet return the shown Dialog so the caller can
 * dismiss it after handling a click. Copy buttons hand their text to CopyUtil.copy.
 */
package com.melvavio.htreader.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvavio.htreader.R;

public class DialogUtil {
    /**
     * Shows a message with a single confirm button whose listener does nothing; the AlertDialog
     * closes itself when any of its buttons is pressed.
     */
    public static void alert(Context context, String msg){
        AlertDialog alertDialog2 = new AlertDialog.Builder(context).create();
        alertDialog2.setMessage(msg);
        alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alertDialog2.show();
    }

    /**
     * The caller's listener runs only for the positive button; the negative button just closes the
     * dialog.
     */
    public static void confirm(Context context, String msg, DialogInterface.OnClickListener onListener){
        AlertDialog alertDialog2 = new AlertDialog.Builder(context).create();
        alertDialog2.setMessage(msg);
        alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "确定", onListener);
        alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog2.show();
    }

    /**
     * Same shape as confirm, but with a permission-request title and allow/deny labels; refusing
     * only closes the dialog, so the caller is never told of a denial.
     */
    public static void confirmPerimssion(Context context, String msg, DialogInterface.OnClickListener onListener){
        AlertDialog alertDialog2 = new AlertDialog.Builder(context).create();
        alertDialog2.setTitle("权限申请");
        alertDialog2.setMessage(msg);
        alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "允许", onListener);
        alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog2.show();
    }

    public static void alertWithTitle(Context context, String title, String msg){
        AlertDialog alertDialog2 = new AlertDialog.Builder(context).create();
        alertDialog2.setTitle(title);
        alertDialog2.setMessage(msg);
        alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alertDialog2.show();
    }

    /**
     * The copy button copies exactly the text shown as the message.
     */
    public static void alertWithTitleCopy(Context context, String title, String msg){
        AlertDialog alertDialog2 = new AlertDialog.Builder(context).create();
        alertDialog2.setTitle(title);
        alertDialog2.setMessage(msg);
        alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CopyUtil.copy(context, msg);
            }
        });
        alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog2.show();
    }

    /**
     * Unlike alertWithTitleCopy, the copied text is the separate copy argument, so the dialog can
     * show an explanation while copying only the value inside it.
     */
    public static void alertWithCopy(Context context, String msg, String copy){
        AlertDialog alertDialog2 = new AlertDialog.Builder(context).create();
        alertDialog2.setMessage(msg);
        alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CopyUtil.copy(context, copy);
            }
        });
        alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog2.show();
    }

    /**
     * Fills the ListView from strs using item_text_center rows. Item clicks go straight to the
     * caller's listener and nothing here dismisses the dialog, so the listener must dismiss the
     * returned Dialog itself if it should close.
     */
    public static Dialog bottomList(Context context, String[] strs, AdapterView.OnItemClickListener onItemClickListener){
        Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_bottomlist);
        ListView listView = dialog.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter(context, R.layout.item_text_center, R.id.text, strs));
        listView.setOnItemClickListener(onItemClickListener);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Window attributes are changed after setContentView and before show, so the dialog opens
        // full width at the bottom of the screen with the dialog_button_anim animation.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_button_anim);
        dialog.show();
        return dialog;
    }

    /**
     * strs must hold at least two entries or strs[1] throws. A third entry reveals text3, and any
     * further entries are ignored. All visible rows share one click listener, which tells them
     * apart by the clicked View.
     */
    public static Dialog bottomSheet(Context context, String[] strs, View.OnClickListener onItemClickListener){
        Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_sheet);
        TextView text1 = dialog.findViewById(R.id.text1);
        TextView text2 = dialog.findViewById(R.id.text2);
        text1.setText(strs[0]);
        text2.setText(strs[1]);
        text1.setOnClickListener(onItemClickListener);
        text2.setOnClickListener(onItemClickListener);
        if (strs.length > 2){
            TextView text3 = dialog.findViewById(R.id.text3);
            text3.setText(strs[2]);
            text3.setVisibility(View.VISIBLE);
            text3.setOnClickListener(onItemClickListener);
        }
        // Only the cancel view dismisses here; option clicks leave dismissing to the caller's
        // listener.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_button_anim);
        dialog.show();
        return dialog;
    }

    /**
     * Uses the builder's item list, so a tap on an item calls onClickListener with that item's
     * index and closes the dialog; the cancel button has no listener and only closes it.
     */
    public static void listDialog(Context context, String title, String[] strings, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setNegativeButton("取消", null);
        builder.setItems(strings, onClickListener);
        builder.create().show();
    }
}
