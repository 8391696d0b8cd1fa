/*
 * Runs a continuous speech-to-text screen. At startup, onCreate either checks runtime permissions
 * or looks for an agreement marker file, and each path passes through dialogs before setupMainUi
 * builds the layout, the transcript view, the recognizer and the ads. The recognition listener
 * starts listening again after every final result or no-match while transcriptView.listening is
 * true, and adds the length of each recognized string to the session and daily counters.
 * File-picker requests are tracked in the requestCodes slot array and matched in onActivityResult.
 * The back key closes open layers one at a time before offering to quit, and exitApp saves counts,
 * tears down the recognizer, unmutes the ring stream and ends the process.
 */
package com.jalbevex.speechtotext;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SpeechActivity extends Activity {
  /**
   * Shared singleton; onCreate stores this activity as its context and creates its helper before
   * any permission or terms flow starts.
   */
  AppUtil appUtil;
  AudioManager audioManager;

  SpeechRecognizer speechRecognizer;
  /**
   * Built only by setLanguage; every startListening call in this class passes whichever intent was
   * built there last.
   */
  Intent recognizerIntent;

  InputMethodManager inputMethodManager;

  public WebView webView;
  /**
   * Set when muteVolume changes the ring stream and cleared by restoreVolume; exitApp reads it to
   * decide whether to unmute before the process ends.
   */
  public boolean volumeMuted;
  /**
   * Stays true unless changed elsewhere, so setupMainUi skips the device-model block and
   * AdsManager receives false as its third argument.
   */
  public boolean skipDeviceCheck = true;
  public boolean audioEnabled = true;
  AdsManager adsManager;
  public RelativeLayout mainLayout;

  public SpeechRecognitionView transcriptView;

  /**
   * Pending picker request codes, one per slot, with -1 marking a free slot; openFilePicker
   * allocates the array on first use, so it is null until a picker has been opened.
   */
  private int requestCodes[];
  /**
   * Size used when requestCodes is first allocated; values below 1 are raised to 1.
   */
  private int requestSlotCount = 1;
  /**
   * Alias for this activity, used by the anonymous dialog callbacks, where a bare this would refer
   * to the inner class.
   */
  SpeechActivity activity;

  /**
   * Wall-clock milliseconds recorded by startRecognition just before each startListening call it
   * makes.
   */
  public long listenStartTime;

  /**
   * Every callback body catches its own exceptions, so a failure inside one callback is printed
   * and never reaches the recognizer service.
   */
  private RecognitionListener recognitionListener = new RecognitionListener() {
    @Override public void onBeginningOfSpeech() {
      try{
        // If listening was switched off between startListening and detected speech, the session is
        // stopped instead of being left to run on.
        if(transcriptView.listening)
          transcriptView.setListenButtonText("음성 인식중...");
        else
          stopRecognition(true);
      }catch(Exception ex){ ex.printStackTrace(); }
    }

    @Override public void onBufferReceived(byte[] buffer){   }

    @Override public void onEndOfSpeech(){   }

    // Maps each error code to a Korean/English message. Permission and busy errors, and any code
    // not listed here, leave message null and show nothing.
    @Override public void onError(int errorCode) {
      try{
        String message = null;

        if(errorCode == SpeechRecognizer.ERROR_AUDIO)
          message = "오류: 오디오 녹음 오류\n(Error: Audio recording error)";
        else if(errorCode == SpeechRecognizer.ERROR_CLIENT)
          message = "오류: 기타 클라이언트 쪽 오류\n(Error: Other client side errors)";
        else if(errorCode == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
          ; // no message for this error
        else if(errorCode == SpeechRecognizer.ERROR_NETWORK)
          message = "오류: 기타 네트워크 관련 오류\n(Error: Other network related errors)";
        else if(errorCode == SpeechRecognizer.ERROR_NETWORK_TIMEOUT)
          message = "오류: 네트워크 작업 시간 초과\n(Error: Network operation timed out)";
        else if(errorCode == SpeechRecognizer.ERROR_NO_MATCH){
          // In continuous mode, silence or noise ends the recognizer session with NO_MATCH, so
          // listening is started again here. The failure message appears only while no text list
          // exists.
          if(transcriptView != null) {
            if(transcriptView.listening)
              speechRecognizer.startListening(recognizerIntent);

            if(transcriptView.textList == null)
              message = "인식 실패: 음성에 잡음이 많거나 입력된 음성이 없습니다\n" +
                  "(Recognition fail: the voice is noisy or there is no voice input)";
          }
        }
        else if(errorCode == SpeechRecognizer.ERROR_RECOGNIZER_BUSY)
          ; // no message for this error
        else if(errorCode == SpeechRecognizer.ERROR_SERVER)
          message = "오류: 서버가 오류 상태를 전송함\n(Error: Server sends error status)";
        else if(errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
          message = "오류: 음성 입력 없음\n(Error: No speech input)";

        // A null message means the error is handled silently.
        if(message != null)
          appUtil.showMessage(message);
      }catch(Exception ex){ ex.printStackTrace(); }
    }

    @Override public void onEvent(int eventType, Bundle params){   }

    @Override public void onPartialResults(Bundle partialResults){   }

    // Same guard as onBeginningOfSpeech, applied as soon as the recognizer reports it is ready.
    @Override public void onReadyForSpeech(Bundle params){
      try{
        if(transcriptView.listening)
          transcriptView.setListenButtonText("음성 인식중...");
        else
          stopRecognition(true);
      }catch(Exception ex){ ex.printStackTrace(); };
    }

    @Override public void onResults(Bundle resultsBundle){
      try {
        // setLanguage asks for at most one result, so only index 0 is read below.
        ArrayList<String> arrayList = resultsBundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String[] result = new String[arrayList.size()];
        arrayList.toArray(result);

        // Counts grow by character length. For example, with todayCount 40 and sessionCount 5, the
        // result "hello" makes them 45 and 10, shown as "Today: 45" in label 0 and "This: 10" in
        // label 1.
        if(StringUtils.isValid(arrayList.get(0))){
          transcriptView.sessionCount += result[0].length();
          transcriptView.todayCount += result[0].length();
          transcriptView.setCountLabel("Today: " + transcriptView.todayCount, 0);
          transcriptView.setCountLabel("This: " + transcriptView.sessionCount, 1);
        }
        // The text is passed on even when isValid rejects it; only the counters depend on that
        // check.
        transcriptView.addRecognizedText(result[0]);
        // A recognizer session ends after delivering results, so this restart is what keeps
        // recognition continuous until the view's listening flag is cleared.
        if(transcriptView.listening) // keep listening until user stops
          speechRecognizer.startListening(recognizerIntent);
      }catch(Exception ex){ ex.printStackTrace(); };
    }

    @Override public void onRmsChanged(float rmsdB){   }
  };  // end of recognitionListener

  /*************************************************** init **************************************************/

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The storage path is initialized before the agreed.dat check reads it. On M and above,
    // runtime permission checks decide the next dialog; below M, permissions are granted at
    // install, so only the marker file decides whether the terms are shown again.
    try{
      super.onCreate(savedInstanceState);

      appUtil = AppUtil.getInstance();
      appUtil.context = this;
      activity = this;

      appUtil.initStoragePath();
      appUtil.helper = new ActionHandler(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        checkPermissions();
      else{
        // agreed.dat is written by the accept path of showTermsDialog when it has no denied list,
        // which is the case on this pre-M path.
        if( StringUtils.fileExists(appUtil.storagePath + "agreed.dat"))
          setupMainUi();
        else showTermsDialog(null, null);
      }
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  ///////////////////////////////////////

  Object safeGet(StringUtils.ItemList itemList, int index){
    // Returns null for a null list and for any exception thrown by get, such as an index with
    // nothing stored.
    try{
      return (itemList != null) ? itemList.get(index) : null;
    }catch(Exception ex){ ex.printStackTrace(); }
    return null;
  }

  private void setupMainUi(){
    try{
      // Runs only after the terms or permission flow has finished; findViewById below depends on
      // this layout being set first.
      setContentView(R.layout.activity_main);

      mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);

      appUtil = AppUtil.getInstance();

      // Three exact model strings turn off StringUtils.deviceCheckEnabled; when the model cannot
      // be read, it is recorded as "NullDevice".
      if(!skipDeviceCheck){
        appUtil.deviceModel = StringUtils.getDeviceModel();
        if(appUtil.deviceModel != null){
          if(appUtil.deviceModel.equals("Samsung SM-G935S") ||
              appUtil.deviceModel.equals("Samsung SM-N950N") || appUtil.deviceModel.equals("Samsung SM-G950N"))
            StringUtils.deviceCheckEnabled = false;
        }
        else
          appUtil.deviceModel = "NullDevice";
      }
      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      // The view is added to mainLayout before loadLastLocale and initButtons run on it.
      transcriptView = new SpeechRecognitionView(this, this);
      mainLayout.addView(transcriptView);

      transcriptView.loadLastLocale();

      // If creation throws, speechRecognizer stays null, and startRecognition and stopRecognition
      // then return early with their "engine not found" message.
      try{
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(recognitionListener);
      }catch(Exception ex){
        ex.printStackTrace();
        appUtil.showFailDialog(ex.getMessage());
      }
      // Unavailability only shows a dialog; buttons and ads are still initialized below.
      if(!SpeechRecognizer.isRecognitionAvailable(activity))
        appUtil.showFailDialog("현재 기기는 음성 인식을 지원하지 않습니다");

      transcriptView.initButtons();
      initAdsManager();
    }catch(Exception ex){ ex.printStackTrace(); };
  }

  public void restoreVolume(){
    try{
      // isStreamMute exists only from API 23, so on M and above the stream is unmuted only when it
      // is actually muted, and below M the unmute is sent unconditionally.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
          if(audioManager.isStreamMute(AudioManager.STREAM_RING)) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE,
              AudioManager.FLAG_ALLOW_RINGER_MODES);
            volumeMuted = false;
          }
        }
      else {
        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE,
          AudioManager.FLAG_ALLOW_RINGER_MODES);
        volumeMuted = false;
     }
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  public void muteVolume(){
    try{
      // Mirrors restoreVolume: on M and above, it mutes only a stream that is not already muted,
      // so volumeMuted is set only when this call changed the state.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        if(!audioManager.isStreamMute(AudioManager.STREAM_RING)) {
          audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE,
                  AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
          volumeMuted = true;
        }
      }
      else {
        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        volumeMuted = true;
      }
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  public void initAdsManager(){
    try{
      // The third argument is the inverse of skipDeviceCheck. Banner slot 0 is shown at once, and
      // an interstitial is preloaded for later use.
      adsManager = new AdsManager(this, mainLayout, !skipDeviceCheck);
      adsManager.showBanner(0);
      adsManager.loadInterstitial();
    }catch(Exception ex){ ex.printStackTrace(); };
  }

  /////////////////////////////////////////

  // for GET_CONTENT(file picker) result
  StringUtils.PickedFile[] getPickedFiles(Intent data){
    // Returns null for a null intent, an empty ClipData, or any failure; onActivityResult passes
    // that null on to onFileSelected.
    try{
      // Takes the GET_CONTENT result. A single pick arrives through getData; EXTRA_ALLOW_MULTIPLE
      // selections arrive as ClipData with one item per file.
      if(data == null) {
        appUtil.showMessage("canceled: data is null");
        return null;
      }

      Cursor cursor;
      ContentResolver cr = getContentResolver();
      ClipData clipData = data.getClipData();
      StringUtils.PickedFile[] files;

      if(clipData == null) {
        Uri uri = data.getData();
        cursor = cr.query(uri,  /*projection*/ null, null, null, null);
        cursor.moveToFirst();
        cursor.close();

        files = new StringUtils.PickedFile[1];

        files[0] = new StringUtils.PickedFile();
        // The stream is opened here and left open inside the returned PickedFile for whoever
        // receives it through onFileSelected.
        files[0].stream = cr.openInputStream(uri);
        files[0].uri = uri;
        // The file name comes from the last part of the URI path, and the MIME type is derived
        // from that name rather than queried from the resolver.
        files[0].path = FileBrowser.getFileName(uri.getPath());
        files[0].mimeType = StringUtils.getMimeType(files[0].path);
      }
      else{ // multiple files
        int count = clipData.getItemCount();

        // A ClipData holding no items is treated like a cancel and returns null.
        if(count > 0) {
          files = new StringUtils.PickedFile[count];
          for (int i = 0; i < count; i++) {
            Uri uri = clipData.getItemAt(i).getUri();

            cursor = cr.query(uri,  /*projection*/ null, null, null, null);
            cursor.moveToFirst();
            cursor.close();

            files[i] = new StringUtils.PickedFile();
            files[i].uri = uri;
            files[i].stream = cr.openInputStream(uri);
            files[i].path = FileBrowser.getFileName(uri.getPath());
            files[i].mimeType = StringUtils.getMimeType(files[i].path);
          }
        }
        else
          return null;
      }
      return files;
    }catch(Exception ex){ ex.printStackTrace(); }
    return null;
  }

  void showKeyboard(EditText target){
    if(target == null) return;

    try{
      // The manager is fetched once and cached in the field for later calls.
      if(inputMethodManager == null)
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      // Focus is requested first because the soft input attaches to the focused view.
      target.requestFocus();
      if(inputMethodManager != null)
        inputMethodManager.showSoftInput(target, 0);
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  void hideKeyboard(EditText target){
    if(target == null) return;

    try{
      if(inputMethodManager == null)
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      // Hiding needs only the view's window token, so no focus change is made.
      if(inputMethodManager != null)
        inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    try{
      super.onActivityResult(requestCode, resultCode, data);

      // results for the action handler's own request
      if(appUtil.helper != null && appUtil.helper.requestCode == requestCode){
        if(resultCode == RESULT_OK && data != null)
          appUtil.helper.handleResult(data);
        return;
      }

      if(requestCodes == null) return;

      for(int i = 0; i < requestCodes.length; i++){
        if(requestCodes[i] > 0 && requestCode == requestCodes[i]){
          // A canceled pick frees its slot too, so another request code can use it.
          if(resultCode != RESULT_OK){
            requestCodes[i] = -1;
            break;
          }
          // files may be null here when getPickedFiles fails or finds nothing, and that null is
          // passed on to onFileSelected.
          StringUtils.PickedFile[] files = getPickedFiles(data);
          // The slot is freed only when there is a view to deliver to; without one, the loop goes
          // on to the next slot.
          if(transcriptView != null){
            requestCodes[i] = -1;
            transcriptView.onFileSelected(requestCode, files);
            break;
          }
        }
      }
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  void openFilePicker(int requestCode, boolean multiple){
    try{
      Intent intent = new Intent();
      // Any MIME type is accepted, and ACTION_GET_CONTENT lets the user pick from any content
      // provider.
      intent.setType("*/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      // With multiple selection, the picker may answer with ClipData, which getPickedFiles handles
      // separately.
      if(multiple)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

      if(requestCodes == null) {
        // With requestSlotCount at 1 there is a single slot, so only one picker request code can
        // be pending at a time. A different code is refused below until the first returns.
        // -1 marks a free slot, and the result loop ignores slots <= 0, so request
        // codes must be positive to ever be matched.
        requestCodes = new int[(requestSlotCount >= 1) ? requestSlotCount : 1];
        for(int i = 0; i < requestCodes.length; i++)
          requestCodes[i] = -1;
      }

      boolean supported = false;
      if(requestCodes != null){
        // Example with one slot: slots [-1] and code 7 store 7 and launch the picker. A second
        // call with 7 while it is pending finds the matching slot and launches again. Code 8 finds
        // no free slot and shows the invalid-code dialog instead.
        for(int i = 0; i < requestCodes.length; i++){
          if(requestCodes[i] == -1){ // empty slot(index) found
            requestCodes[i] = requestCode;
            supported = true;
            break;
          }
          else if(requestCodes[i] == requestCode){
            supported = true; // same requestCode exists.
            break;
          }
        }
      }

      if(supported)
        startActivityForResult(intent, requestCode);
      else appUtil.showCloseDialog("취소됨: 잘못된 요청 코드입니다\n(Canceled: invalid request code)");
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  public void setLanguage(Locale locale){
    // A null locale leaves the earlier recognizer intent in place.
    if(locale == null) return;

    try{
      recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
      // Locale.toString gives the language_COUNTRY form, for example "ko_KR" for Locale.KOREA.
      recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toString());
      // Limiting the results to one matches onResults, which reads only index 0.
      recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  ////////////////

  public void openImageFile(String path){
    try{
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          Uri contentUri = FileProvider.getUriForFile(this, "com.jalbevex.speechtotext", new File(path));
          intent.setDataAndType(contentUri, "image/*");
        }
        else
          intent.setDataAndType(Uri.parse("file://" + path), "image/*");

        this.startActivity(intent);
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  void restartRecognition(){
    try{
      // SpeechRecognizer calls must run on the main thread, so the stop and start pair is posted
      // there. Both pass false, so no stop message is shown.
      runOnUiThread(new Runnable(){
        @Override public void run(){
          try{
            stopRecognition(false);
            startRecognition(false);
          }catch(Exception ex){ ex.printStackTrace(); }
        }
      });
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  public void startRecognition(boolean showMsg){
    try{
      if(speechRecognizer == null){
        if(showMsg)
          appUtil.showMessage("실패: 이 기기에서 음성 인식 엔진을 찾을 수 없습니다\n" +
              "(Fail: Could not find speech recognition engine on this device)");
        return;
      }
      // hasPermission returns true below M, where this branch always runs.
      if(hasPermission(Manifest.permission.RECORD_AUDIO)) {
        try {
          // startListening can throw SecurityException if the microphone permission is revoked, so
          // that exception is caught here on its own.
          listenStartTime = System.currentTimeMillis();
          speechRecognizer.startListening(recognizerIntent);
        } catch (SecurityException ex) {
          ex.printStackTrace();
        }
      }
      else{ // need runtime access permission
        // Without a view, no permission request is made and the call does nothing.
        if(transcriptView != null){
          transcriptView.permissionHelper.release();
          // The callback stores showMsg in slot 0, so the retry made when the listener is invoked
          // uses the caller's original flag.
          transcriptView.permissionHelper.callback = new StringUtils.Callback();
          transcriptView.permissionHelper.callback.items = new StringUtils.ItemList();
          transcriptView.permissionHelper.callback.items.set(0, showMsg);
          transcriptView.permissionHelper.callback.listener = new StringUtils.ActionListener(){
            @Override public void onTouchEvent(StringUtils.ItemList values){
              try{
                boolean showMsg = (boolean) safeGet(values, 0);
                startRecognition(showMsg);
              }catch(Exception ex){ ex.printStackTrace(); }
            }
          };
          transcriptView.permissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO, 20, null);
        }
      }
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  public void stopRecognition(boolean showMsg){
    try{
      if(speechRecognizer == null){
        if(showMsg)
          appUtil.showMessage("실패: 이 기기에서 음성 인식 엔진을 찾을 수 없습니다\n" +
              "(Fail: Could not find speech recognition engine on this device)");
        return;
      }
      // stopListening ends audio capture, but onResults may still arrive afterwards and restarts
      // listening if transcriptView.listening is still true.
      speechRecognizer.stopListening();
      if(showMsg) {
        // The button text and toast change only when a message is requested; restartRecognition
        // passes false.
        transcriptView.setListenButtonText("음성 인식 정지");
        appUtil.showMessage("음성 인식을 중단합니다\n(Stop speech recognition)");
      }
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  /*************************************** permission request **************************************/

  public void checkPermissions(){
    try{
      String[] access_permissions = {
        Manifest.permission.RECORD_AUDIO
      };

      int len, denyCount = 0;
      String[] deniedList;

      len = access_permissions.length;
      deniedList = new String[len];

      // Collects the denied permissions at the front of deniedList, with denyCount as their
      // number.
      for(int i = 0; i < len; i++){
        if(checkSelfPermission(access_permissions[i]) != PackageManager.PERMISSION_GRANTED){
          deniedList[denyCount] = access_permissions[i];
          denyCount++;
        }
      }

      // A rationale flag of true means the user denied before without choosing "don't ask again",
      // so the notice is shown directly. Otherwise, which covers the first run, the terms dialog
      // comes first and carries the denied list.
      if(denyCount > 0){
        boolean show_rationale = false;

        for(int k = 0; k < len; k++)
          if(shouldShowRequestPermissionRationale(deniedList[k]))
            show_rationale = true;

        if(show_rationale)
          showAudioPermissionNotice(deniedList);
        else
          showTermsDialog(null, deniedList);
    }
    else // all permissions granted
      setupMainUi();
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    try{
      // handle permission request result
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // An empty grantResults array, which is what an interrupted request returns, is ignored.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || grantResults.length <= 0) return;

      // A result for the transcript view's helper is handled only here. A grant notifies its
      // callback, and a denial ends the method with no dialog.
      if(transcriptView != null && transcriptView.permissionHelper != null &&
        transcriptView.permissionHelper.requestCode > 0 &&
        requestCode == transcriptView.permissionHelper.requestCode){
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED){ // permission granted.
          if(transcriptView.permissionHelper.callback != null)
            transcriptView.permissionHelper.callback.notifyListener();
        }

        return;
      }

      for(int i = 0; i < grantResults.length; i++){
        // Only the first denied entry is handled. If a rationale can still be shown, the user can
        // be asked again, so no settings dialog appears.
        if(grantResults[i] == PackageManager.PERMISSION_DENIED){
          if(shouldShowRequestPermissionRationale(permissions[i])){
            break;
          }
          // For request code 3 only, a denial that can no longer show a rationale offers to open
          // this app's details screen in system settings.
          if(requestCode == 3) {
            ConfirmDialog confirm = new ConfirmDialog(activity);

            confirm.okEvents = new EventDispatcher();
            confirm.okEvents.listener = new EventDispatcher.EventCallback() {
              @Override public void onEvent(){
                try{
                  Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  intent.setData(Uri.parse("package:" + activity.getPackageName()));
                  activity.startActivity(intent);
                }catch(Exception ex){ ex.printStackTrace(); }
              }
            };

            confirm.show(true, 0, "권한 설정",
                "이 기능을 사용하려면 \"\" 권한이 필요합니다.\n" +
                    "다음에 나오는 앱 설정 화면에서 \"권한\"으로 들어간 후 \"\" 권한을 허용해 주세요.\n" +
                    "(You need the \"\" permission to use this feature.\n" +
                    "In the app settings screen that follows, go to \"Permissions\" and allow \"\" permissions.)",
                "다음(next)", "취소(cancel)");
          }
          break;
        }
      }
      // Code 1 is the request made from showAudioPermissionNotice; the main UI is built whether or
      // not it was granted, and startRecognition asks again later if needed.
      if(requestCode == 1)
        setupMainUi();
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  public boolean hasPermission(String permission){
    try{
      // Below M, permissions are granted at install time.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
      return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }catch(Exception ex){ ex.printStackTrace(); }
    return false;
  }

  public void requestPermissionWithRationale(final String permission, final int requestCode, String reason){
    try{
      // Does nothing for an empty permission or below M.
      if(StringUtils.isEmpty(permission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        return;

      // No request is made unless a rationale should be shown; that is, a first request or a
      // permanent denial falls through without asking.
      if(shouldShowRequestPermissionRationale(permission)){
        String msg = (reason == null) ?
            "이 기능을 사용하려면 권한이 필요합니다.\n" +
                "다음에 나오는 권한 메시지 박스에서 허용 여부를 선택해 주세요.\n" +
                "(Permissions are required to use this feature.\n" +
                "Please select whether to allow or not in the next permission message box.)" :
            reason +
                "\n\n* 다음에 나오는 권한 메시지 박스에서 허용 여부를 선택해 주세요.\n" +
                "(Permissions are required to use this feature.\n" +
                "Please select whether to allow or not in the next permission message box.)";

        ConfirmDialog confirm = new ConfirmDialog(activity);

        confirm.okEvents = new EventDispatcher();
        // Slot 0 holds the permission and slot 1 the request code; the dataListener below unpacks
        // them in that order.
        confirm.okEvents.payload = new StringUtils.ItemList();
        confirm.okEvents.payload.set(0, permission);
        confirm.okEvents.payload.set(1, requestCode);
        confirm.okEvents.dataListener = new EventDispatcher.DataEventCallback() {
          @Override public void onEvent(StringUtils.ItemList result){
            try {
              String[] permissions = new String[1];
              permissions[0] = (String) result.get(0);
              int req_code = (int)result.get(1);

              SpeechActivity.this.requestPermissions(permissions, req_code);
            }catch(Exception ex){ ex.printStackTrace(); }
          }
        };

        confirm.show(true, 0, "권한 설정", msg, "다음(next)", "취소(cancel)");
      }
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  ///////////////////////////////////////

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    try{
      // Item id 1 is the id that onOptionsItemSelected checks.
      menu.add(Menu.NONE, 1, Menu.NONE, "종료(Quit)");
    }catch(Exception ex){ ex.printStackTrace();};
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    try{
      // Item 1 quits as the quit dialog does: exitApp saves the counts and restores the ring
      // stream.
      if(item.getItemId() == 1)
        exitApp();
    }catch(Exception ex){ ex.printStackTrace();};
    // Always reports the item as handled.
    return true;
  }

  void showQuitDialog(){
    try{
      final ConfirmDialog confirm = new ConfirmDialog(this);

      confirm.okEvents = new EventDispatcher();
      confirm.okEvents.listener = new EventDispatcher.EventCallback() {
        @Override public void onEvent() {
          // exit this app.
          exitApp();
        }
      };

      // The only positive action is exitApp, so quitting always saves the counts and ends the
      // process.
      confirm.show(false, 0, "앱종료 메뉴", "앱을 종료하시겠습니까?", "앱종료", "[ 취 소 ]");
    }catch(Exception ex){ ex.printStackTrace(); };
  }

  @Override public void onBackPressed() {
    try{
      // Layers close in a fixed priority: a playing video, a visible text list, a whiteboard over
      // a hidden list, the language picker, and finally the quit dialog. One back press handles
      // only the first match.
      if(transcriptView.videoPlayer != null){
        final ConfirmDialog confirm = new ConfirmDialog(this);

        confirm.okEvents = new EventDispatcher();
        confirm.okEvents.listener = new EventDispatcher.EventCallback() {
          @Override public void onEvent() {
            try{
              if(transcriptView.videoPlayer != null){
                transcriptView.videoPlayer.release();
                transcriptView.videoPlayer = null;
              }
            }catch(Exception ex){ ex.printStackTrace(); }
          }
        };

        confirm.show(false, 0, null,
            "영상을 중단하시겠습니까?\n(Do you want to stop playing the video?)",
            "중단(stop)", "취소(Cancel)");
      }
      else if(transcriptView.textList != null && !transcriptView.textList.hidden){
        final ConfirmDialog confirm = new ConfirmDialog(this);

        confirm.okEvents = new EventDispatcher();
        confirm.okEvents.listener = new EventDispatcher.EventCallback() {
          @Override public void onEvent() {
            try{
              if(transcriptView != null){
                if(transcriptView.textList != null){
                  transcriptView.textList.release();
                  transcriptView.textList = null;
                }
                if(transcriptView.whiteboard != null)
                  transcriptView.whiteboard.hideOverlay();
                if (transcriptView.whiteboardButton != null) {
                  transcriptView.whiteboardButton.release();
                  transcriptView.whiteboardButton = null;
                }
              }
            }catch(Exception ex){ ex.printStackTrace(); }
          }
        };

        confirm.show(false, 0, null,
          "음성 인식 목록을 닫으시겠습니까?\n(Do you want to close the speech recognition list?)",
                "목록닫기(Close list)", "취소(Cancel)");
      }
      else if(transcriptView.textList != null && transcriptView.textList.hidden &&
          transcriptView.whiteboard != null && !transcriptView.whiteboard.hidden){ // 필기 화면이 켜져있을 때
        final ConfirmDialog confirm = new ConfirmDialog(this);

        confirm.okEvents = new EventDispatcher();
        confirm.okEvents.listener = new EventDispatcher.EventCallback() {
          @Override public void onEvent() {
            try{
              if(transcriptView != null){
                if(transcriptView.whiteboard != null)
                  transcriptView.whiteboard.hideOverlay();

                if(transcriptView.textList != null)
                  transcriptView.textList.show();
              }
            }catch(Exception ex){ ex.printStackTrace(); }
          }
        };

        confirm.show(false, 0, "뒤로 가기(Go back)",
            "화이트보드를 닫으시겠습니까?\n(Would you like to close the whiteboard?)",
              "보드닫기(Close the board)", "취소(Cancel)");
      }
      else if(transcriptView != null && transcriptView.languagePicker != null){
        transcriptView.languagePicker.release();
        transcriptView.languagePicker = null;
      }
      else showQuitDialog();
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  @Override protected void onPause()
  {
    try{
      super.onPause();

      // Banner ads and the WebView are paused. pauseTimers is process-wide and affects every
      // WebView, not only this one.
      if(adsManager != null) adsManager.pauseBanner();
      if(webView != null)
      {
        webView.onPause();
        webView.pauseTimers();    // pause Javascript timer when sleeping.
      }

      // Rendering in the transcript view is paused last and resumed first in onResume.
      if(transcriptView != null) transcriptView.pauseRendering();
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  @Override protected void onResume()
  {
    try{
      super.onResume();

      if(transcriptView != null) transcriptView.resumeRendering();
      if(adsManager != null) adsManager.resumeBanner();

      if(webView != null)
      {
        webView.onResume();
        // Undoes the process-wide pauseTimers made in onPause.
        webView.resumeTimers();   // resume WebView timers when awakened:
      }
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  @Override protected void onDestroy()
  {
    try{
      super.onDestroy();

      if(adsManager != null) adsManager.destroyBanner();
      // Destroying the recognizer releases its connection to the recognition service.
      if(speechRecognizer != null) speechRecognizer.destroy();
      if(webView != null)
      {
        webView.destroy();
        webView = null;
      }
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  public void exitApp(){
    try{
      if(transcriptView != null){
        // Counts are saved before the view releases its resources; the field is then nulled, so
        // later calls skip their view work.
        transcriptView.saveTodayCount();
        transcriptView.releaseResources();
        transcriptView = null;
      }
      if(speechRecognizer != null) {
        // Capture is stopped, pending results are cancelled, and the recognizer is destroyed so
        // that no callback arrives during shutdown.
        speechRecognizer.stopListening();
        speechRecognizer.cancel();
        speechRecognizer.destroy();
      }
      // The ring stream is unmuted only when this activity muted it; the AudioManager is fetched
      // again if setupMainUi never ran.
      if(volumeMuted){
        if(audioManager == null)
          audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if(audioManager != null)
          audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE,
                  AudioManager.FLAG_ALLOW_RINGER_MODES);
      }
    }catch(Exception ex){ ex.printStackTrace(); }
    // Both calls sit outside the try, so the activity finishes and the process ends even when a
    // cleanup step throws.
    finish();
    System.exit(0);
  }

  //////////////////////////////// terms of service ///////////////////////////

  void showAudioPermissionNotice(String[] deniedList){
    try{
      ConfirmDialog confirm = new ConfirmDialog(activity);

      confirm.okEvents = new EventDispatcher();
      confirm.okEvents.payload = new StringUtils.ItemList();
      // The denied list travels in payload slot 0 to the OK handler, which requests those
      // permissions with code 1.
      confirm.okEvents.payload.set(0, deniedList);
      confirm.okEvents.dataListener = new EventDispatcher.DataEventCallback() {
        @Override public void onEvent(StringUtils.ItemList result){
          try{
            String[] permissions = StringUtils.normalizeArray((String[]) result.get(0));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
              SpeechActivity.this.requestPermissions(permissions, 1);
          }catch(Exception ex){ ex.printStackTrace(); }
        }
      };

      // A single-button notice, so the only way on is to the system permission prompt.
      confirm.show(true, 0,"접근 권한 안내\n(Access Permission Notice)",
          "[필수적 접근 권한]\n" +
              "항목: 음성 녹음\n" +
              "이유 : 음성 인식 용도\n" +
              "음성 녹음 권한이 없으면 앱이 작동하지 않습니다.\n" +
              "다음에 나오는 음성 녹음의 권한을 허용하여 주십시오.\n\n" +
              "[Required access permission]\n" +
              "items: Voice recording permission\n" +
              "Reason: For speech recognition\n" +
              "Without voice recording permission, the app will not work.\n" +
              "Please allow the following permission for voice recording.",
          "다음(next)");
    }catch(Exception ex){ ex.printStackTrace(); }
  }

  void showTermsDialog(String termsText, String[] deniedList){
    try{
      String msg;
      // An empty or null termsText falls back to the built-in terms text.
      if(StringUtils.isEmpty(termsText))
        msg = getTermsOfService();
      else
        msg = termsText;

      ConfirmDialog confirm = new ConfirmDialog(activity);

      confirm.okEvents = new EventDispatcher();
      confirm.okEvents.payload = new StringUtils.ItemList();   // will hold array
      // deniedList is null on the pre-M path and non-null on the M path, and it decides what
      // accepting does below.
      confirm.okEvents.payload.set(0, deniedList);
      confirm.okEvents.dataListener = new EventDispatcher.DataEventCallback() {
        @Override public void onEvent(StringUtils.ItemList result){
          try{
            String[] deniedList = (String[]) safeGet(result, 0);

            // On the M path, accepting leads to the permission notice, and agreed.dat is not
            // written.
            if(deniedList != null)
              showAudioPermissionNotice(deniedList);
            else{
              // Only the file's existence is checked in onCreate; the single byte written at
              // offset 0 is a marker.
              StringUtils.writeByte((byte) 1, AppUtil.getInstance().storagePath, "agreed.dat", 0);
              setupMainUi();
            }
          }catch(Exception ex){ ex.printStackTrace(); }
        }
      };

      // Declining the terms ends the app through exitApp.
      confirm.cancelEvents = new EventDispatcher();
      confirm.cancelEvents.listener = new EventDispatcher.EventCallback() {
        @Override public void onEvent(){
          try{
            exitApp();
          }catch(Exception ex){ ex.printStackTrace(); }
        }
      };

      confirm.show(true, 0,"이용약관", msg, "( 동 의 )", "앱종료");
    }
    catch(Exception ex){ ex.printStackTrace(); }
  }

  String getTermsOfService(){
    // Fixed Korean terms text that showTermsDialog displays when it receives no text of its own.
    return "제1장 총칙\n\n" +
    "제1조 (목적) 이 약관은 ExampleCorp(이하 “회사”라 합니다)가 모바일 기기를 통해 제공하는 서비스 및 이에 부수하는 네트워크, 웹사이트, 기타 서비스(이하 “서비스”라 합니다)의 이용에 대한 회사와 서비스 이용자의 권리\u318d의무 및 책임사항, 기타 필요한 사항을 규정함을 목적으로 합니다.\n\n" +
    "제2조 (용어의 정의) ① 이 약관에서 사용하는 용어의 정의는 다음과 같습니다.\n" +
    " 1. “회사”라 함은 모바일 기기를 통하여 서비스를 제공하는 사업자를 의미합니다.\n" +
    " 2. “회원”이란 이 약관에 따라 이용계약을 체결하고, 회사가 제공하는 서비스를 이용하는 자를 의미합니다.\n" +
    " 3. “임시회원”이란 일부 정보만 제공하고 회사가 제공하는 서비스의 일부만 이용하는 자를 의미합니다.\n" +
    " 4. “모바일 기기”란 콘텐츠를 다운로드 받거나 설치하여 사용할 수 있는 기기로서, 휴대폰, 스마트폰, 휴대정보단말기(PDA), 태블릿 등을 의미합니다. \n" +
    " 5. “콘텐츠”란 모바일 기기로 이용할 수 있도록 회사가 서비스 제공과 관련하여 디지털 방식으로 제작한 유료 또는 무료의 내용물 일체(게임 및 네트워크 서비스, 애플리케이션, 게임 머니, 게임 아이템 등)를 의미합니다. \n" +
    " 6. “오픈마켓”이란 모바일 기기에서 게임 콘텐츠를 설치하고 결제할 수 있도록 구축된 전자상거래 환경을 의미합니다.\n" +
    " 7.  “애플리케이션”이란 회사가 제공하는 서비스를 이용하기 위하여 모바일 기기를 통해 다운로드 받거나 설치하여 사용하는 프로그램 일체를 의미합니다.\n" +
    "② 이 약관에서 사용하는 용어의 정의는 본 조 제1항에서 정하는 것을 제외하고는 관계법령 및 서비스별 정책에서 정하는 바에 의하며, 이에 정하지 아니한 것은 일반적인 상 관례에 따릅니다.\n\n\n" +
    "제3조 (약관의 효력 및 변경) ① 회사는 이 약관의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다.\n" +
    "② 회사가 약관을 개정할 경우에는 적용일자 및 개정내용, 개정사유 등을 명시하여 최소한 그 적용일 7일 이전부터 서비스 내 또는 그 연결화면에 게시하여 회원에게 공지합니다. 다만, 변경된 내용이 회원에게 불리하거나 중대한 사항의 변경인 경우에는 그 적용일 30일 이전까지 본문과 같은 방법으로 공지합니다. 이 경우 개정 전 내용과 개정 후 내용을 명확하게 비교하여 회원이 알기 쉽도록 표시합니다.\n" +
    "③ 회사가 약관을 개정할 경우 개정약관 공지 후 개정약관의 적용에 대한 회원의 동의 여부를 확인합니다. 회사는 제2항의 공지 또는 통지를 할 경우 회원이 개정약관에 대해 동의 또는 거부의 의사표시를 하지 않으면 동의한 것으로 볼 수 있다는 내용도 함께 공지 또는 통지를 하며, 회원이 이 약관 시행일까지 거부의 의사표시를 하지 않는다면 개정약관에 동의한 것으로 볼 수 있습니다. 회원이 개정약관에 대해 동의하지 않는 경우 회사 또는 회원은 서비스 이용계약을 해지할 수 있습니다. \n" +
    "④ 회사는 회원이 회사와 이 약관의 내용에 관하여 질의 및 응답을 할 수 있도록 조치를 취합니다.\n" +
    "⑤ 회사는 「전자상거래 등에서의 소비자보호에 관한 법률」, 「약관의 규제에 관한 법률」, 「게임산업진흥에 관한 법률」, 「정보통신망이용촉진 및 정보보호 등에 관한 법률」, 「콘텐츠산업진흥법」 등 관련 법령에 위배하지 않는 범위에서 이 약관을 개정할 수 있습니다.\n" +
    " \n" +
    "제4조 (약관 외 준칙) 이 약관에서 정하지 아니한 사항과 이 약관의 해석에 관하여는 「전자상거래 등에서의 소비자보호에 관한 법률」,「약관의 규제에 관한 법률」,「게임산업진흥에 관한 법률」,「정보통신망이용촉진 및 정보보호 등에 관한 법률」,「콘텐츠산업진흥법」 등 관련 법령 또는 상 관례에 따릅니다.\n\n" +
    "제5조 (운영정책) ① 약관을 적용하기 위하여 필요한 사항과 약관에서 구체적 범위를 정하여 위임한 사항을 서비스 운영정책(이하 “운영정책”이라 합니다)으로 정할 수 있습니다. \n" +
    "② 회사는 운영정책의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다. \n\n\n" +
    "제6조 (회사의 의무) ① 회사는 관련 법령, 이 약관에서 정하는 권리의 행사 및 의무의 이행을 신의에 따라 성실하게 준수합니다.\n" +
    "② 회사는 계속적이고 안정적인 서비스의 제공을 위하여 서비스 개선을 하던 중 설비에 장애가 생기거나 데이터 등이 멸실\u2024훼손된 때에는 천재지변, 비상사태, 현재의 기술로는 해결이 불가능한 장애나 결함 등 부득이한 사유가 없는 한 지체 없이 이를 수리 또는 복구하도록 최선의 노력을 다합니다.\n\n" +
    "제7조 (회사의 면책) ① 회사는 천재지변 또는 이에 준하는 불가항력으로 인하여 서비스를 제공할 수 없는 경우가 생길 수 있습니다.\n" +
    "② 회사는 서비스용 설비의 보수, 교체, 정기점검, 공사 등 기타 이에 준하는 사유로 발생한 손해에 대하여 책임을 지지 않습니다.\n" +
    "③ 회사는 회원의 고의 또는 과실로 인한 서비스 이용의 장애에 대하여는 책임을 지지 않습니다.\n" +
    "④ 회사는 무료로 제공되는 서비스 이용과 관련하여 회원에게 발생한 손해에 대해서는 책임을 지지 않습니다.\n" +
    "⑤ 회사는 회원이 서비스를 이용하여 기대하는 이익을 얻지 못하거나 상실한 것에 대하여 책임을 지지 않습니다.\n" +
    "⑥ 회원이 모바일 기기의 변경, 모바일 기기의 번호 변경, 운영체제(OS) 버전의 변경, 해외 로밍, 통신사 변경 등으로 인해 콘텐츠 전부나 일부의 기능을 이용할 수 없는 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
    "⑦ 회원이 회사가 제공하는 콘텐츠나 이용정보를 삭제한 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
    "제8조 (회원의 의무) ① 회원은 회사에서 제공하는 서비스의 이용과 관련하여 다음 각 호에 해당하는 행위를 해서는 안 됩니다.\n" +
    " 1. 회사의 직원이나 운영자를 가장하거나 타인의 명의를 도용하여 글을 게시하거나 메일을 발송하는 행위, 타인으로 가장하거나 타인과의 관계를 허위로 명시하는 행위\n" +
    " 2. 타인을 기망하여 이득을 취하는 행위, 회사의 서비스의 이용과 관련하여 타인에게 피해를 입히는 행위\n" +
    " 3. 회사나 타인의 지적재산권 또는 초상권을 침해하는 행위, 타인의 명예를 훼손하거나 손해를 가하는 행위\n" +
    " 4. 법령에 의하여 전송 또는 게시가 금지된 정보(컴퓨터 프로그램)나 컴퓨터 소프트웨어\u22c5하드웨어 또는 전기통신장비의 정상적인 작동을 방해\u22c5파괴할 목적으로 고안된 바이러스\u22c5컴퓨터 코드\u22c5파일\u22c5프로그램 등을 고의로 전송\u22c5게시\u22c5유포 또는 사용하는 행위\n" +
    " 5. 회사로부터 특별한 권리를 부여 받지 않고 애플리케이션을 변경하거나, 애플리케이션에 다른 프로그램을 추가\u22c5삽입하거나, 서버를 해킹\u22c5역설계하거나, 소스 코드나 애플리케이션 데이터를 유출\u22c5변경하거나, 별도의 서버를 구축하거나, 웹사이트의 일부분을 임의로 변경\u22c5도용하여 회사를 사칭하는 행위\n" +
    " 6. 그 밖에 관련 법령에 위반되거나 선량한 풍속 기타 사회통념에 반하는 행위 \n\n\n" +
    "제9조 (서비스의 제공) \n" +
    "① 회사는 회원에게 서비스를 제공할 때 이 약관에 정하고 있는 서비스를 포함하여 기타 부가적인 서비스를 함께 제공할 수 있습니다.\n\n" +
    "제10조 (서비스의 이용) \n" +
    "① 회사는 모바일 기기를 위한 전용 애플리케이션 또는 네트워크를 이용하여 서비스를 제공합니다. 회원은 애플리케이션을 다운로드 설치하여 서비스를 이용할 수 있습니다.\n" +
    "② 다운로드하여 설치한 애플리케이션 또는 네트워크를 통해 이용하는 서비스의 경우에는 모바일 기기 또는 이동통신사의 특성에 맞도록 제공됩니다. 모바일 기기의 변경\u2024번호 변경 또는 해외 로밍의 경우에는 콘텐츠의 전부 또는 일부의 이용이 불가능할 수 있으며, 이 경우 회사는 책임을 지지 않습니다.\n\n" +
    "제11조 (서비스의 변경 및 중단) ① 회사는 원활한 서비스 제공을 위해 운영상 또는 기술상의 필요에 따라 서비스를 변경할 수 있습니다.\n\n" +
    "제12조 (광고의 제공) ① 회사는 서비스의 운영과 관련하여 서비스 내에 광고를 게재할 수 있습니다. \n" +
    "② 회사가 제공하는 서비스 중의 배너 또는 링크 등을 통해 타인이 제공하는 광고나 서비스에 연결될 수 있습니다. \n" +
    "③ 제2항에 따라 타인이 제공하는 광고나 서비스에 연결될 경우 해당 영역에서 제공하는 서비스는 회사의 서비스 영역이 아니므로 회사가 신뢰성, 안정성 등을 보장하지 않으며, 그로 인한 회원의 손해에 대하여도 회사는 책임을 지지 않습니다.\n\n" +
    "제13조 (계약 해지 등) ① 회원은 언제든지 서비스 이용을 원하지 않는 경우 앱 삭제를 통해 이용계약을 해지할 수 있습니다. 앱 삭제로 인해 회원이 서비스 내에서 보유한 앱 이용정보는 모두 삭제되어 복구가 불가능하게 됩니다.\n" +
    "② 회사는 회원이 이 약관 및 그에 따른 운영정책, 서비스 정책에서 금지하는 행위를 하는 등 본 계약을 유지할 수 없는 중대한 사유가 있는 경우에는 상당한 기간 전에 최고하고 기간을 정하여 서비스 이용을 중지하거나 이용계약을 해지할 수 있습니다.";
  }
}
