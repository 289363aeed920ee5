/*
 * An ArrayAdapter of CharSequence whose closed spinner view uses the hugging_arrow_spinner layout.
 * That view shows an optional prefix followed by the item text. An empty item or "--" is shown as
 * "<None>". Only getView is overridden, so drop-down rows use ArrayAdapter's own handling of the
 * given resource. Only the prefix constructor sets mPrefix.
 */
package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrivik.myearthlink.R;

import java.util.List;

/**
 * Variation of an {@link android.widget.ArrayAdapter} that uses a custom layout to hug arrows to the right of a  {@link android.widget.Spinner}
 */
public class HuggingArrowSpinnerAdapter extends ArrayAdapter<CharSequence> {

  /**
   * Created once per adapter in every constructor and reused for each view.
   */
  private LayoutInflater mInflater;
  /**
   * Null unless the prefix constructor was used; null or empty means no prefix.
   */
  private String mPrefix;

  public HuggingArrowSpinnerAdapter(@NonNull Context context, int resource) {
    super(context, resource);
    mInflater = LayoutInflater.from(context);
  }

  public HuggingArrowSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId) {
    super(context, resource, textViewResourceId);
    mInflater = LayoutInflater.from(context);
  }

  public HuggingArrowSpinnerAdapter(@NonNull Context context, int resource, @NonNull CharSequence[] objects) {
    super(context, resource, objects);
    mInflater = LayoutInflater.from(context);
  }

  public HuggingArrowSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull CharSequence[] objects) {
    super(context, resource, textViewResourceId, objects);
    mInflater = LayoutInflater.from(context);
  }

  public HuggingArrowSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<CharSequence> objects) {
    super(context, resource, objects);
    mInflater = LayoutInflater.from(context);
  }

  public HuggingArrowSpinnerAdapter(@NonNull Context context, int resource, String prefix, @NonNull List<CharSequence> objects) {
    super(context, resource, objects);
    mInflater = LayoutInflater.from(context);
    mPrefix = prefix;
  }

  public HuggingArrowSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<CharSequence> objects) {
    super(context, resource, textViewResourceId, objects);
    mInflater = LayoutInflater.from(context);
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    // A recycled view is reused as is; a new one gets the parent's layout params without being
    // attached.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.hugging_arrow_spinner, parent, false);
    }

    TextView spinnerText = convertView.findViewById(R.id.spinner_text);
    CharSequence item = getItem(position);

    // Examples: prefix "Sort: " with item "Date" shows "Sort: Date"; no prefix with item "--"
    // shows "<None>".
    String prefix = TextUtils.isEmpty(mPrefix) ? "" : mPrefix;
    String text = TextUtils.isEmpty(item) || item.equals("--") ? "<None>" : item.toString();
    spinnerText.setText(String.format("%s%s", prefix, text));

    return convertView;
  }
}
