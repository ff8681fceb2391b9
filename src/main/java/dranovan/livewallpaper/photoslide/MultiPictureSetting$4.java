package dranovan.livewallpaper.photoslide;

import android.content.DialogInterface;
import android.preference.ListPreference;

class MultiPictureSetting$4 implements DialogInterface.OnClickListener {
  final MultiPictureSetting setting;
  private final ListPreference preference;
  private final String value;

  MultiPictureSetting$4(MultiPictureSetting setting, ListPreference preference, String value) {
    this.setting = setting;
    this.preference = preference;
    this.value = value;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.preference.setValue(this.value);
  }
}
