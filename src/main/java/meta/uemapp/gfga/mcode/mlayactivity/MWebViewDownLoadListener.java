/*
 * Handles file downloads that a WebView hands off. onDownloadStart asks for storage write
 * permission and then calls checkAndDownload. checkAndDownload derives a file name from the URL,
 * keeps the target inside the app's download directory and, if the file already exists, asks
 * whether to reuse it or download it again. downloadFile fetches the file on HttpHelper's executor
 * while a horizontal progress dialog tracks the bytes, and on success openFile passes the saved
 * file to another app for viewing. layView supplies the activity that hosts both dialogs.
 */
package meta.uemapp.gfga.mcode.mlayactivity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import common.util.text.helper.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;

import meta.mhelper.AppHelper;
import meta.mhelper.HttpHelper;
import meta.mhelper.HttpRequestConfig;
import meta.mhelper.PermissionHelper;
import meta.uemapp.gfga.R;
import meta.uemapp.gfga.appcode.AppGlobal;

public class MWebViewDownLoadListener implements DownloadListener {
    /**
     * Only its activity is used here, as the window that hosts the progress and confirmation
     * dialogs.
     */
    public MLayview layView;
    public MWebViewDownLoadListener(MLayview layview) {
        this.layView = layview;
    }

    /**
     * Chooses the URI form by OS level: below Android N, a plain file URI plus a MIME type from
     * AppHelper; from N on, a content URI from the FileProvider registered under the package name
     * plus ".fileprovider", with read and write grants so the receiving app can open it.
     * FLAG_ACTIVITY_NEW_TASK is set because the intent is started from the application context,
     * not from an activity.
     */
    public static void openFile(String filePath, String fileType) {
        try {
            String type = AppHelper.getMimeType(filePath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, type);
                AppGlobal.getApplication().startActivity(intent);
            } else {
                Uri uri = FileProvider.getUriForFile(AppGlobal.getApplication(), AppGlobal.getApplication().getPackageName() + ".fileprovider", new File(filePath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setData(uri);
                AppGlobal.getApplication().startActivity(intent);
            }
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppGlobal.showToast(e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
            AppGlobal.showToast("未找到应用打开文件");

        }
    }

    /**
     * The dialog's maximum comes from onContentLength and its progress from onProgressChange, both
     * counted in bytes; success or error dismisses it. The back key can cancel the dialog, but no
     * cancel listener is attached here.
     */
    public final void downloadFile(String url, final String filePath, final String fileType) {
        final ProgressDialog progressDialog= new ProgressDialog(layView.activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        HttpRequestConfig config = new HttpRequestConfig();
        // The MIME type reported by the WebView is passed on as the request content type.
        config.contentType = fileType;
        HttpHelper.OnProgressListener listener = new HttpHelper.OnProgressListener() {
            @Override
            public void onContentLength(int length) {
                progressDialog.setMax(length);
            }

            @Override
            public void onSuccess(Object data, HttpRequestConfig requestConfig) {
                try {
                    progressDialog.dismiss();
                    // Opens the file at the same path it was saved to.
                    openFile(filePath, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int responseStatusCode, Exception error, HttpRequestConfig requestConfig) {
                progressDialog.dismiss();
                AppGlobal.showToast("文件下载失败，请稍后再试！");
            }

            @Override
            public void onProgressChange(int bytesWritten) {
                progressDialog.setProgress(bytesWritten);
            }
        };
        // The download runs on HttpHelper.executor instead of the calling thread, and the listener
        // receives its progress and result.
        HttpHelper.executor.execute(() -> HttpHelper.downloadFileCompat(url, filePath, config, listener, true));
    }

    /**
     * Takes the local file name from the URL's last path segment. Example:
     * ".../get?filename=a%20b.pdf" gives the segment "get?filename=a%20b.pdf", which decodes to
     * "get?filename=a b.pdf"; the text after "filename=" then has whitespace and \ / : * ? " < > |
     * stripped, leaving "ab.pdf". Without a usable filename=, the part before the first "?" is
     * kept, so "report.pdf?v=2" becomes "report.pdf".
     */
    public void checkAndDownload(String url, String fileType) {
        String encodeName = url.substring(url.lastIndexOf("/") + 1);
        String defaultName;
        try {
            // Malformed percent escapes make decode throw, which ends the call with the failure
            // toast before anything is written.
            defaultName = URLDecoder.decode(encodeName);
        } catch (IllegalArgumentException e) {
            AppGlobal.showToast("文件下载失败，请稍后再试！");
            return;
        }
        String[] parts = defaultName.split("filename=");
        if (parts.length > 1 && parts[1] != null && parts[1].length() > 0) {
            defaultName = parts[1].replaceAll("[\\s\\\\/:*?\"<>|]", "");
        } else {
            parts = defaultName.split("\\?");
            // File.getName keeps only the text after the last separator, in case decoding turned
            // "%2F" into "/".
            defaultName = new File(parts[0]).getName();
        }
        final String filePath = StringUtil.join(new StringBuilder().append(AppGlobal.getDownloadDir()), File.separator, defaultName);
        // Rejects any name that resolves outside the download directory, such as "..". It also
        // rejects an empty name, whose path is the directory itself.
        if (!isInsideDir(String.valueOf(AppGlobal.getDownloadDir()), filePath)) {
            AppGlobal.showToast("文件下载失败，请稍后再试！");
            return;
        }
        // An existing file brings up a dialog that cannot be dismissed without a choice: "否" (no)
        // opens the saved copy, and "是" (yes) deletes it and downloads it again.
        if (StringUtil.isFileExists(filePath)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(layView.activity, R.style.alert_dialog_theme);
            builder.setTitle("询问");
            builder.setMessage("文件已存在，是否重新下载？");
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openFile(filePath, null);
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new File(filePath).delete();
                    downloadFile(url, filePath, fileType);
                }
            });

            builder.create().show();
        }
        else downloadFile(url, filePath, fileType);
    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved first. A separator is
     * appended to the base before the prefix test: with base "/data/dl", "/data/dl/x" passes while
     * "/data/dl2/x" and "/data/dl" itself fail. If either path cannot be resolved, the result is
     * false.
     */
    static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String fileType, long contentLength) {
        try {
            PermissionHelper.requestPermissionsOnUi(layView.activity, Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), null, () -> checkAndDownload(url, fileType));
        } catch (Exception e) {
            StringUtil.logException(e);
        }
    }
}
