package dranovan.livewallpaper.photoslide;

import android.view.View;

class MultiPictureSetting$2 implements OnColorChangeListener {
  final MultiPictureSetting setting;
  private final View previewView;

  MultiPictureSetting$2(MultiPictureSetting setting, View previewView) {
    this.setting = setting;
    this.previewView = previewView;
  }
  
  @Override
  public void onColorChanged(int color) {
    this.previewView.setBackgroundColor(color);
  }
}
