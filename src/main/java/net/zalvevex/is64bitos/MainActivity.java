/*
 * Shows whether the running Android system and the CPU are 64-bit, and links to an article on the
 * site. onCreate asks android.os.Process.is64Bit on API 23 and up, and otherwise falls back to the
 * ELF class byte of libc, read through readElfHeader. It probes /proc/cpuinfo only when the
 * Android check did not already report 64-bit. Site addresses are built at run time by
 * getSiteHost, getSiteUrl and getWwwSiteUrl, and openUrl opens them in a browser, showing a
 * chooser dialog if the direct launch throws.
 */
package net.zalvevex.is64bitos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    public static String getSiteHost(){
        // Starts from ten spaces so setCharAt has valid indexes 0 to 9; every index is then
        // overwritten, so no padding is left in the result.
        StringBuilder sb = new StringBuilder(new String(new char[10]).replace("\0", " ")); //emptyspace length, what ever
        sb.setCharAt(0, 'm'); sb.setCharAt(1, 'y'); sb.setCharAt(2, '.'); sb.setCharAt(3, 'e');
        sb.setCharAt(4, 'x'); sb.setCharAt(5, 'a'); sb.setCharAt(6, 'm'); sb.setCharAt(7, 'p');
        sb.setCharAt(8, 'l'); sb.setCharAt(9, 'e');
        return sb.toString();
    }

    public static String getSiteUrl(){
        // Same scheme with eight slots for the scheme prefix, after which getSiteHost is appended
        // to form the full URL.
        StringBuilder sb = new StringBuilder(new String(new char[8]).replace("\0", " ")); //emptyspace length, what ever
        sb.setCharAt(0, 'h'); sb.setCharAt(1, 't'); sb.setCharAt(2, 't'); sb.setCharAt(3, 'p');
        sb.setCharAt(4, 's'); sb.setCharAt(5, ':'); sb.setCharAt(6, '/'); sb.setCharAt(7, '/');
        return sb.toString()+ getSiteHost();
    }

    public static String getWwwSiteUrl(){
        // Four slots hold the subdomain prefix; the result is shown in the tvwww label.
        StringBuilder sb = new StringBuilder(new String(new char[4]).replace("\0", " ")); //emptyspace length, what ever
        sb.setCharAt(0, 'w'); sb.setCharAt(1, 'w'); sb.setCharAt(2, 'w'); sb.setCharAt(3, '.');
        return sb.toString()+ getSiteHost();
    }

    public static void openUrl(final Context context, final String url) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets this run from any Context, not only an Activity; a launch failure such
            // as no matching activity lands in the catch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception ex) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("No application can handle this request." + " Please install a web browser.");
            // The dialog cannot be dismissed by back or outside touches, so its only exit is OK,
            // which retries the same URL through a system chooser.
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(in, "Browse with"));
            });
            builder.create().show();
        }
    }

    /**
     * Returns true if the first cpuinfo line contains "64" anywhere, or if any line starting with
     * "flags" contains the substring "lm" (x86 long mode); a read error or no match counts as
     * 32-bit.
     */
    private boolean isCpu64Bit() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            int lineNumber = 1;
            while ((line = reader.readLine()) != null) {
                if (lineNumber == 1 && line.contains("64"))
                    return true;
                if (line.startsWith("flags") && line.contains("lm")) {
                    return true;
                }
                lineNumber++;
            }
            return false;
        } catch (IOException exception) {
            return false;
        }
    }

    private boolean isLibc64Bit() {

        File f = new File("/system/lib/libc.so");

        //Ispection of ELF header
        // Offset    Size (in bytes) Purpose
        // 0x4	    1	            Is 32-bit or 64-bit.

        if (f.exists()) {

            // In the ELF identification, byte 4 (EI_CLASS) is 1 for 32-bit and 2 for 64-bit
            // objects.
            byte[] nByte = readElfHeader(f);
            if (nByte != null) {
                if (nByte[4] == 0x02) {
                    return true;
                }
            }
        }

        // Reached when the /system/lib copy is missing or not 64-bit; if the lib64 file does not
        // exist either, the result is false at once.
        f = new File("/system/lib64/libc.so");
        if (f.exists()) {

            byte[] nByte = readElfHeader(f);
            if (nByte != null) {
                if (nByte[4] == 0x02) {
                    return true;
                }
            }

        } else {
            return false;
        }

        return false;
    }

    private void openArticle(View v){
        String url = getSiteUrl();
        url += "/posts/android-os-32-bit-or-64-bit/?app=net.zalvevex.is64bitos";
        openUrl(MainActivity.this, url);
    }

    private byte[] readElfHeader(File file) {

        byte[] buffer = null;
        if (file == null || !file.exists())
            return buffer;

        FileInputStream fIn = null;
        try {
            fIn = new FileInputStream(file);
            // Reads exactly the 16-byte identification block; a short read returns null, so
            // callers indexing byte 4 only ever see a full header.
            buffer = new byte[0x10];
            if (fIn.read(buffer, 0, buffer.length) != buffer.length) {
                return null;
            }

            return buffer;

        } catch (Throwable th) {

        } finally {
            try {
                if (fIn != null)
                    fIn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after any Throwable from opening or reading; the finally block has already
        // closed the stream.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is configured before setContentView; it can be null under a theme without
        // one, which is why it is checked.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.mipmap.ic_launcher);
            actionBar.setTitle("  " + getString(R.string.app_name));
            actionBar.setDisplayShowHomeEnabled(true);
        }

        setContentView(R.layout.activity_main);

        // setNavigationBarColor exists only from API 21 (Lollipop).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        findViewById(R.id.l11).setOnClickListener(v -> openArticle(v));
        TextView tvwww = findViewById(R.id.tvwww);
        tvwww.setText(MainActivity.getWwwSiteUrl());

        TextView textViewCpu = findViewById(R.id.textViewCpu);
        TextView textViewAndroid = findViewById(R.id.textViewAndroid);
        boolean is64bit = false;
        // Process.is64Bit needs API 23; on older devices the flag stays false and the libc header
        // decides.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (android.os.Process.is64Bit()) {
                is64bit = true;
                textViewAndroid.setText(getString(R.string.is64));
            }
        }
        if (!is64bit) {
            if (isLibc64Bit()) {
                textViewAndroid.setText(getString(R.string.is64));
                is64bit = true;
            } else {
                textViewAndroid.setText(getString(R.string.is32));
                is64bit = false;
            }
        }
        // A 64-bit Android result is reused for the CPU line without reading cpuinfo.
        if (is64bit) {
            textViewCpu.setText(getString(R.string.is64));
        } else {
            if (isCpu64Bit()) {
                textViewCpu.setText(getString(R.string.is64));
            } else {
                textViewCpu.setText(getString(R.string.is32));
            }

        }
    }

}
