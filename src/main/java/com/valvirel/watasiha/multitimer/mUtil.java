/*
 * Static helpers used across the app. They render text as a rotated bitmap for an ImageView, draw
 * random numbers and colours, open activities and size dialogs, and check the device language.
 * Others create and look up ringtones, scroll after a delay, read a positive int from an EditText
 * and print a colour as hex. The helpers keep no shared state.
 */
package com.valvirel.watasiha.multitimer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class mUtil {

    /**
     * Renders the text with toBitmap, then rotates it by angle degrees into a new ImageView.
     */
    public static ImageView toRotatedImage(Context context, String text, int text_size_px, int angle){
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(rotate(toBitmap(text, text_size_px), angle));
        return imageView;
    }

    public static void setRotatedText(ImageView imageView, String text, int text_size_px, int angle){
        imageView.setImageBitmap(rotate(toBitmap(text, text_size_px), angle));
    }

    private static Bitmap rotate(Bitmap originalBitmap, int angle){

        // 画像の幅と高さを取得
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // Matrixクラスを生成
        Matrix matrix = new Matrix();
        // createBitmap with this matrix returns a new bitmap sized to the rotated bounds, so 90
        // degrees swaps width and height; filtering smooths the result.
        matrix.postRotate(angle);
        // 回転した画像を作成
        return Bitmap.createBitmap(
                originalBitmap, 0, 0, width, height, matrix, true);
    }

    private static Bitmap toBitmap(String str, int size){
        Paint paint = new Paint();

        // Pads with full-width spaces, two on each side when the text is shorter than three
        // characters and one otherwise, so short labels get a wider image.
        if(str.length() < 3) str = "　　"+str+"　　";
        else str = "　"+str+"　";
        int max = str.length() * size;

        //　テキストをアンチエイリアス
        paint.setAntiAlias(true);
        //　テキストの色
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        Paint.FontMetrics fm = paint.getFontMetrics();

        // 指定したテキストが画像からはみ出ないか検証を行う
        paint.getTextBounds(str, 0, str.length(), new Rect(0, 0, max, size));


        // Canvasに反映する
        Bitmap bitmap = Bitmap.createBitmap(
                (int)paint.measureText(str),
                (int)(Math.abs(fm.top) + fm.bottom),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(str, 0, Math.abs(fm.top), paint);

        return bitmap;
    }

    public static int getRandom(int min, int max){
        // Math.random lies in [0, 1), so the result covers min to max inclusive: for 0 and 255, 0
        // + 256 × 0.999 truncates to 255.
        return (int)(min + (max+1-min) * Math.random());
    }

    public static int getRandomColor(){
        // Color.rgb gives a fully opaque colour.
        return Color.rgb(getRandom(0,255), getRandom(0, 255), getRandom(0, 255));
    }

    public static void hideActionBar(AppCompatActivity appCompatActivity){
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    public static void startActivity(Activity activity, Class cls){
        Intent intent = new Intent(activity, cls);
        // The extra is keyed by the caller's Class.toString text and holds "a".
        intent.putExtra(activity.getClass().toString(), "a");
        activity.startActivity(intent);
    }

    public static boolean isSettingLanguageJapanese(){
        // Compares only the language code of the default locale, so every Japanese locale counts.
        return Locale.getDefault().getLanguage().equals("ja");
    }

    public static Ringtone createRingtone(Context context, Uri uri){
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // On API 21 and up the ringtone is tagged with media usage, so it follows the media
        // volume.
        setAudioStreamType(ringtone);
        return ringtone;
    }

    private static void setAudioStreamType(Ringtone ringtone ){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
            ringtone.setAudioAttributes(audioAttributes);
        }
    }

    public static String getRingtoneDefaultUriString(Context context){
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALL);
        // TYPE_ALL lists ringtone, notification and alarm sounds together, and the first row is
        // taken as the default.
        Cursor cursor = ringtoneManager.getCursor();
        // A device with no ringtones has no default sound.
        if (!cursor.moveToFirst()) return DialogSelectRingtone.NONE;
        // Joins the row's base URI and its id with "/" to form the URI of that one sound.
        return cursor.getString(RingtoneManager.URI_COLUMN_INDEX) +"/"+
                cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
    }

    public static void scrollTo(final ScrollView scrollView, final View v){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 200 ms so that v has been laid out before getTop is read. The view is
                    // read and scrolled on its own thread.
                    Thread.sleep(200);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            int y = v.getTop();//スクロールさせるy座標

                            scrollView.smoothScrollTo(0, y);
                        }
                    });
                }catch (Exception e){
                }
            }
        }).start();
    }

    //ダイアログの幅をdisplayWidth幅にする
    public static void setDialogWidth(Dialog dialog, double displayWidth){
        // displayWidth is a fraction of the screen width: 0.9 on a 1080 px display gives 972 px.
        int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * displayWidth);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        if (layoutParams != null) {
            layoutParams.width = width;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    public static int getIntValue(EditText editText, int exceptionValue){
        // Every non-digit is stripped, so "-5" gives 5 and "1a2" gives 12. Empty or zero returns
        // exceptionValue, and so do more digits than int can hold.
        String str = editText.getText().toString().replaceAll("\\D+","");//数字以外除去
        if("".equals(str)) return exceptionValue; //数値なければ
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return exceptionValue;
        }
        if(value > 0) return value;
        else return exceptionValue;
    }

    public static String toStringColor(int color){
        // toHexString adds no zero padding; opaque red, 0xFFFF0000, gives "#ffff0000".
        return "#"+Integer.toHexString(color);
    }

}
