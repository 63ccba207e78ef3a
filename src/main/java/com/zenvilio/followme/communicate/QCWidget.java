/*
 * Static UI helpers: one shared progress dialog that progressDialogStart opens and
 * progressDialogStop closes, two alert dialogs (one that only closes, one that also finishes its
 * activity), a date picker that writes a yyyy-MM-dd string into an EditText, and a focus listener
 * that fills a birthday field from digits of an ID number.
 */
package com.zenvilio.followme.communicate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class QCWidget {

    /**
     * One static slot shared by every caller, so progressDialogStart must run before
     * progressDialogStop (pd is null until then), and a second start replaces the reference,
     * leaving the earlier dialog unreachable from progressDialogStop.
     */
    private static ProgressDialog pd;

    public static void progressDialogStart(Context context, String msg) {
        pd = new ProgressDialog(context);
        // Not cancelable, so the back key cannot close it and only progressDialogStop removes it.
        pd.setCancelable(false);
        pd.setTitle("外勤助手");
        pd.setMessage(msg);
        pd.show();
    }

    public static void progressDialogStop() {
        pd.dismiss();
    }

    public static void showDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(" 外勤助手");
        builder.setMessage(msg);
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    // The empty listener still closes the dialog, because AlertDialog buttons
                    // dismiss it after their click runs.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    public static void showDialog2(final Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("外勤助手");
        builder.setMessage(msg);
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming closes the calling screen as well; the builder keeps its
                        // default cancelable setting, so leaving by the back key dismisses without
                        // calling finish.
                        activity.finish();
                    }
                });
        builder.show();
    }

    public static void showDate(Context context, EditText editText) {
        // The picker opens on the current date.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, hence the +1; month and day are padded to two
                // digits, so monthOfYear 2 and dayOfMonth 5 give "-03-05" after the year.
                editText.setText(year + "-" + ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
            }
        }, year, monthOfYear, dayOfMonth);
        datePickerDialog.show();
    }

    /*
     * cardEditText:身份证文本框 birthEditText:生日文本框
     */
    public static void getBirthdayFromCardid(EditText cardEditText, EditText birthEditText) {
        // Only one listener is installed, and it runs when focus leaves the card field, not on
        // each keystroke.
        cardEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String cardNo = cardEditText.getText().toString();
                    // The date is read from characters 6 to 13 (yyyyMMdd), so at least 14
                    // characters are needed, and those 8 must be digits.
                    if (cardNo.length() >= 14 && cardNo.substring(6, 14).matches("\\d{8}")) {
                        String y = cardNo.substring(6, 10);
                        String m = cardNo.substring(10, 12);
                        String d = cardNo.substring(12, 14);

                        // Parsing to int and re-padding keeps two-digit month and day, but the
                        // year loses leading zeros ("0099" becomes 99); no range check is made, so
                        // month digits 13 are written as 13.
                        int year = Integer.parseInt(y);
                        int monthOfYear = Integer.parseInt(m);
                        int dayOfMonth = Integer.parseInt(d);
                        birthEditText.setText(year + "-" + (monthOfYear < 10 ? ("0" + monthOfYear) : monthOfYear) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
                    }
                }
            }
        });
    }
}
