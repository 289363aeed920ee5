/*
 * Stand-in for com.nareshchocha.filepickerlibrary.FilePickerResultContracts (file picker
 * library), written for this app: ActivityResultContracts for registerForActivityResult that
 * use the platform's own pickers. PickDocumentFile opens the system document picker
 * (Intent.ACTION_OPEN_DOCUMENT, any type); ImageCapture opens the camera app
 * (MediaStore.ACTION_IMAGE_CAPTURE). Both give a Result whose selectedFileUri is the chosen or
 * taken file, or null when the user cancelled.
 */
package com.nareshchocha.filepickerlibrary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nareshchocha.filepickerlibrary.models.DocumentFilePickerConfig;
import com.nareshchocha.filepickerlibrary.models.ImageCaptureConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FilePickerResultContracts {

  private FilePickerResultContracts() {
  }

  /** What a picker gives back. */
  public static final class Result {

    @Nullable
    private final Uri selectedFileUri;

    Result(@Nullable Uri selectedFileUri) {
      this.selectedFileUri = selectedFileUri;
    }

    /** The picked or captured file, or null when nothing was picked. */
    @Nullable
    public Uri getSelectedFileUri() {
      return selectedFileUri;
    }
  }

  /** Lets the user pick one document of any type with the system document picker. */
  public static final class PickDocumentFile
      extends ActivityResultContract<DocumentFilePickerConfig, Result> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, DocumentFilePickerConfig config) {
      return new Intent(Intent.ACTION_OPEN_DOCUMENT)
          .addCategory(Intent.CATEGORY_OPENABLE)
          .setType("*/*");
    }

    @NonNull
    @Override
    public Result parseResult(int resultCode, @Nullable Intent intent) {
      if (resultCode != Activity.RESULT_OK || intent == null) {
        return new Result(null);
      }
      Uri uri = intent.getData();
      if (uri == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
        uri = intent.getClipData().getItemAt(0).getUri();
      }
      return new Result(uri);
    }
  }

  /**
   * Takes one photo with the camera app. The photo goes to a new MediaStore image entry made
   * for it; where MediaStore refuses one, the camera's small preview bitmap is saved to the
   * app's cache directory instead and its file Uri given back.
   */
  public static final class ImageCapture extends ActivityResultContract<ImageCaptureConfig, Result> {

    private Context appContext;
    @Nullable
    private Uri outputUri;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, ImageCaptureConfig config) {
      appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
      outputUri = null;
      try {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        outputUri = appContext.getContentResolver()
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } catch (RuntimeException e) {
        // No MediaStore entry (e.g. no storage permission before API 29): use the preview.
        outputUri = null;
      }
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (outputUri != null) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }
      return intent;
    }

    @SuppressWarnings("deprecation") // Bundle.get: the preview's type is only known at run time
    @NonNull
    @Override
    public Result parseResult(int resultCode, @Nullable Intent intent) {
      Uri output = outputUri;
      outputUri = null;
      if (resultCode != Activity.RESULT_OK) {
        if (output != null && appContext != null) {
          appContext.getContentResolver().delete(output, null, null);
        }
        return new Result(null);
      }
      if (output != null) {
        return new Result(output);
      }
      if (intent == null) {
        return new Result(null);
      }
      Object preview = intent.getExtras() != null ? intent.getExtras().get("data") : null;
      if (preview instanceof Bitmap && appContext != null) {
        return new Result(savePreview((Bitmap) preview));
      }
      return new Result(intent.getData());
    }

    @Nullable
    private Uri savePreview(Bitmap bitmap) {
      File file = new File(appContext.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return Uri.fromFile(file);
      } catch (IOException e) {
        return null;
      }
    }
  }
}
