package dranovan.livewallpaper.photoslide;

import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;

class MultiPictureSetting$3 implements DialogInterface.OnClickListener {
  final MultiPictureSetting setting;
  private final Preference preference;
  private final String value;
  private final ColorPickerView colorPicker;

  MultiPictureSetting$3(MultiPictureSetting setting, Preference preference, String value, ColorPickerView colorPicker) {
    this.setting = setting;
    this.preference = preference;
    this.value = value;
    this.colorPicker = colorPicker;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.setting.updateColorPreference((ListPreference)this.preference, this.value, this.colorPicker.getColor());
  }
}
