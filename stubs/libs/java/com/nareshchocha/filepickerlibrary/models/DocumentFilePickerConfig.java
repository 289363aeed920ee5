/*
 * Stand-in for com.nareshchocha.filepickerlibrary.models.DocumentFilePickerConfig (file picker
 * library), written for this app: the input of FilePickerResultContracts.PickDocumentFile. The
 * app uses the defaults only (one document of any type), so it carries no settings.
 */
package com.nareshchocha.filepickerlibrary.models;

public class DocumentFilePickerConfig {
  public DocumentFilePickerConfig() {
  }
}
