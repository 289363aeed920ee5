/*
 * Stand-in for com.nareshchocha.filepickerlibrary.models.ImageCaptureConfig (file picker
 * library), written for this app: the input of FilePickerResultContracts.ImageCapture. The app
 * uses the defaults only (one JPEG photo), so it carries no settings.
 */
package com.nareshchocha.filepickerlibrary.models;

public class ImageCaptureConfig {
  public ImageCaptureConfig() {
  }
}
