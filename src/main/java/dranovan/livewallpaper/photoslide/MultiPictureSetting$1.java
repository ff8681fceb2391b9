package dranovan.livewallpaper.photoslide;

import android.os.Handler;
import android.os.Message;

class MultiPictureSetting$1 extends Handler {
  final MultiPictureSetting setting;

  MultiPictureSetting$1(MultiPictureSetting setting) {
    this.setting = setting;
  }
  
  @Override
  public void handleMessage(Message message) {
    super.handleMessage(message);
    switch (message.what) {
    case 0:
      this.setting.getListView().invalidateViews();
      break;
    default:
      break;
    } 
  }
}
