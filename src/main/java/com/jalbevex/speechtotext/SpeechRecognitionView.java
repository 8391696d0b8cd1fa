/*
 * Drives the main screen of a speech-to-text app on a SurfaceView. A render thread paints a
 * layer-sorted list of Marker sprites, and touches go to the first Marker in a layer-sorted touch
 * list that contains the point; both walks hold the surfaceHolder lock. The constructor sizes the
 * root layer from the display, and initButtons then adds the buttons and creates the render thread
 * that surfaceCreated or resumeRendering starts. Recognized text collects in a list that can be
 * moved to a scrollable whiteboard, and FormDialog menus edit, copy, save or play a picked video.
 * Small files under appState.storagePath keep settings between runs.
 */
package com.jalbevex.speechtotext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.text.util.Linkify;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevex.speechtotext.StringUtils.ActionButton;
import com.jalbevex.speechtotext.StringUtils.Callback;
import com.jalbevex.speechtotext.StringUtils.ActionListener;
import com.jalbevex.speechtotext.StringUtils.Cursor;
import com.jalbevex.speechtotext.StringUtils.DelayedTask;
import com.jalbevex.speechtotext.StringUtils.StringList;
import com.jalbevex.speechtotext.StringUtils.PickedFile;
import com.jalbevex.speechtotext.StringUtils.ItemList;
import com.jalbevex.speechtotext.StringUtils.ListContainer;
import com.jalbevex.speechtotext.StringUtils.ResultCallback;
import com.jalbevex.speechtotext.StringUtils.StopTimer;
import com.jalbevex.speechtotext.Sprites.Marker;

import java.util.Locale;

public class SpeechRecognitionView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Wraps a CheckBox made by viewFactory. When hasEvent is true it also holds a Callback whose
	 * slot 0 receives the new checked state before notifyListener is called.
	 */
	class CheckBoxItem {
		public CheckBox checkBox;
		public Callback changeListener;
		
		/**
		 * viewFactory is the outer field set at the end of the view's constructor, so a
		 * CheckBoxItem can only be built after that. When hasEvent is false no listener is
		 * installed and changeListener stays null.
		 */
		public CheckBoxItem(String text, boolean hasEvent) {
			try {
				checkBox = viewFactory.createCheckBox(text);
				
				if(hasEvent) {
					changeListener = new Callback();
					changeListener.items = new ItemList<>();
					checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								if(changeListener != null) {
									
									// The listener reads the changeListener field at event time,
									// so a Callback swapped in later still receives the event.
									// showHelpMenu swaps one in without an ItemList, and the
									// missing list is created here.
									if(changeListener.items == null) changeListener.items = new ItemList<>();
									
									if(changeListener.items != null) changeListener.items.set(0, isChecked);
									
									changeListener.notifyListener();
								}
							} catch(Exception e) { e.printStackTrace(); }
						}
					});
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
		
		public void setLabel(String label) {
			try {
				if(checkBox != null && label != null) {
					checkBox.setText(label);
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
		
		public boolean isChecked() {
			if(checkBox != null) {
				return checkBox.isChecked();
			} else
				return false;
		}
		
		/**
		 * Posts setChecked to the UI thread through the activity, so callers on other threads can
		 * use it. If the state actually changes, Android fires the OnCheckedChangeListener
		 * installed above, so the change handler runs just as it does for a user tap.
		 */
		public void setCheckedOnUi(final boolean checked) {
			try {
				if(checkBox != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							checkBox.setChecked(checked);
						} catch(Exception e) { e.printStackTrace(); }
					}
				});
			} catch(Exception e) { e.printStackTrace(); }
		}
		
		/**
		 * After release, isChecked returns false and setCheckedOnUi does nothing, because both
		 * test the cleared checkBox field.
		 */
		public void release() {
			try {
				checkBox = null;
				if(changeListener != null) {
					changeListener.release();
					changeListener = null;
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Asks for one runtime permission through the activity and remembers the request code it used;
	 * release clears the callback and resets the code to 0.
	 */
	class PermissionHelper {
		public Callback callback;
		public int requestCode;
		
		public void close() { release(); }
		
		public void release() {
			try {
				if(callback != null) {
					callback.release();
					
					callback = null;
				}
				
				requestCode = 0;
			} catch(Exception e) { e.printStackTrace(); }
		}
		
		/**
		 * Returns false without asking when the platform has no runtime permissions or the
		 * permission is already granted. Otherwise it stores permReqCode, asks with desc as the
		 * rationale and returns true, so true means a request was sent, not that the permission
		 * was granted.
		 */
		public boolean requestPermission(String permName, int permReqCode, String desc) throws Exception {
			if(!StringUtils.isRuntimePermissionSupported()) return false;
			
			if(activity.hasPermission(permName)) return false;
			
			requestCode = permReqCode;
			activity.requestPermissionWithRationale(permName, permReqCode, desc);
			return true;
		}
	}
	
	/**
	 * Each pass locks the canvas, draws under the surfaceHolder lock unless paused, posts the
	 * canvas and then, while paused, blocks on the thread object until setPaused or stopRendering
	 * notifies it.
	 */
	class RenderThread extends Thread {
		boolean paused = false;
		
		/**
		 * The holder is written to the outer surfaceHolder field, the same object the touch
		 * handler and sortDrawList lock on.
		 */
		public RenderThread(SurfaceHolder sh) { surfaceHolder = sh; }
		
		public void setPaused(boolean value) {
			// Returns early when the flag is unchanged; otherwise it notifies so a thread waiting
			// in run re-checks paused and resumes.
			if(value == paused) return;

			paused = value;
			
			synchronized(this) {
				notify();
			}
		}
		
		public void stopRendering() {
			// running belongs to the outer view, so resumeRendering can set it back. The notify
			// wakes a thread parked in the paused wait so its loop sees the cleared flag.
			running = false;
			
			synchronized (this) {
				notify();
			}
		}
		
		@Override
		public void run() {
			Canvas canvas = null;
			while(running) {
				try {
					// lockCanvas returns null when the surface is not available. drawFrame ignores
					// a null canvas, and the finally block then skips the unlock.
					canvas = surfaceHolder.lockCanvas();
									
					synchronized(surfaceHolder) {
						// Checked again under the lock because running may have been cleared while
						// lockCanvas waited. The return still runs the finally block, so the
						// locked canvas is posted before the thread ends.
						if(!running) return;
						if(!paused) drawFrame(canvas);
					}
				} catch(Exception e) { e.printStackTrace();
				} finally {
					if( canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
				}
				
				// While paused the thread blocks here instead of spinning. setPaused(false) and
				// stopRendering call notify on this same object to release it.
				synchronized(this) {
					if(paused) try {
						wait();
					} catch(Exception e) { e.printStackTrace(); }
				}
			}
		}
		
		/**
		 * Paints drawList in list order onto the given canvas. Because sortDrawList keeps the list
		 * in ascending drawLayer, markers on higher layers are drawn later and cover lower ones.
		 */
		public void drawFrame(Canvas canvas) {
			if(canvas == null) return;				
			
			try {
				if(drawList != null) {
					
					// The shared drawCursor is reset each frame so the walk starts from the first
					// marker.
					drawCursor.index = 0;
					
					Marker m = null;
					while(true) {
						m = drawList.next(drawCursor);
						if(m == null) { break; }
						// A dead marker is removed from drawList and skipped, so it is not drawn
						// in this frame or in any later one.
						if(m.isDead()) {
							drawList.remove(m);
							continue;
						}
						// Markers flagged needsLayout are measured and laid out before a full
						// draw; the rest take the cheaper drawSimple path.
						if(m.needsLayout) {
							m.measure();
							m.layout();
							
							m.draw(canvas);
						} else
							m.drawSimple(canvas);
					}
				}  
			} catch(Exception e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Wraps a Spinner of language captions. Selecting a row reports its position to
	 * selectionListener.
	 */
	class LanguageSpinner {
		public Callback selectionListener;
		private Context context;
		public Spinner spinner;
	
		public LanguageSpinner(Context ctx) {
			try {
				context = ctx;
				spinner = new Spinner(context);
			} catch(Exception e) { e.printStackTrace(); }
		}
		
		public void setSize(int width, int height) {
			
			// A non-positive value leaves that dimension as it is, and when both are non-positive
			// nothing is done. For example, setSize(300, 0) sets only the width, to 300.
			if (width <= 0 && height <= 0) return;
			
			try {
				if(spinner != null) {
				
					ViewGroup.LayoutParams	params = spinner.getLayoutParams();
					
					// A view that was never given layout params returns null here, and then the
					// size is not applied.
					if(params != null) {
						if(width > 0) params.width = width;
						if(height > 0) params.height = height;
						
						spinner.setLayoutParams(params);
					}
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
		
		public void setItems(String items[]) {
			try {
				if( StringUtils.isNotEmpty(items) ) {
					
						// The adapter overrides getView so each row shown in the closed spinner
						// uses a text size of 2% of screen height. With a 1920 pixel height,
						// percentOf gives 38, which setTextSize reads as scaled pixels.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {
							@Override 
							public View getView(int pos, View convertView, ViewGroup parent) {
								View view = null;
								try {
									view = super.getView(pos, convertView, parent);
									
									if(view instanceof TextView) {
										TextView tv = (TextView) view;
										
										tv.setTextSize(percentOf(screenHeight, 2));
									}
									
								} catch (Exception e) {e.printStackTrace();}
								return view;
							}
							
						};
						
				        
	                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                
	                spinner.setAdapter(adapter);
	                
	                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
	                    	try {
	                    		// The selected position goes into slot 0 of selectionListener's
	                    		// ItemList, which is created if missing, before notifyListener.
	                    		// With no listener set, selections are ignored.
	                    		if(selectionListener != null) {
	                    			if(selectionListener.items == null) selectionListener.items = new ItemList<>();
	                    			
	                    			selectionListener.items.set(0, position);
	                    			selectionListener.notifyListener();
	                    		}
	                    	} catch(Exception e) { e.printStackTrace(); }
						}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							appState.showMessage("what");
						}
	                    
	                });
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
	}
	
	// request code for picking a video file
	int requestCode = 0x9678;
	
	/**
	 * appState is the shared AppUtil instance. It receives the screen size and resources here,
	 * shows messages and dialogs, and provides the storagePath under which every settings file
	 * lives.
	 */
	AppUtil			appState;
	SpeechActivity		activity;
	/**
	 * running drives the render loop: stopRendering and pauseRendering clear it and
	 * resumeRendering sets it. listening is set by startRecognition and cleared when the listen
	 * button stops. firstRun is true only in the launch that creates firstrun.dat. whiteboardMode
	 * selects the smaller heights in fitHeight.
	 */
	public boolean		firstRun, whiteboardMode, listening, running = true;
	PermissionHelper	permissionHelper;
	/**
	 * drawCursor belongs to the render walk and touchCursor to onTouchEvent; each is reset to
	 * index 0 before its walk.
	 */
	Cursor				drawCursor, touchCursor;
	/**
	 * drawList holds the markers the render thread paints and touchList those hit-tested by
	 * onTouchEvent. The two sort methods order them by layer.
	 */
	ItemList<Marker>	drawList, touchList;
	public Marker		rootLayer, listenButton, whiteboardButton, languageButton, saveButton;
	ViewFactory			viewFactory;
	FileBrowser			fileBrowser;
	StopTimer	autoStopTimer;
	/**
	 * On a first run, adCounter alternates the path the listen button takes. todayCount is loaded
	 * from and saved to todsize.dat. sessionCount is reset to 0 each time startRecognition runs.
	 */
	public int adCounter, todayCount, textColor, sessionCount;
	/**
	 * Display size in pixels, read once in the constructor; every percentOf-based size and
	 * position is derived from these.
	 */
	public int screenWidth, screenHeight;
	public ListContainer textList, languagePicker;
	ScrollableTextPanel whiteboard;
	VideoPlayer videoPlayer;
	public RenderThread renderThread;
	PackedBuffer audioHelper;
	String supportTel;
	FormDialog menuDialog, messageDialog;
	
	/**
	 * Also serves as the lock object: drawFrame, onTouchEvent and sortDrawList synchronize on it,
	 * so the marker lists are not reordered in the middle of a walk.
	 */
	private SurfaceHolder surfaceHolder;
	
	public SpeechRecognitionView(Context context, SpeechActivity activity) {
		super(context);
		try {
			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
			
			appState = AppUtil.getInstance();
			appState.resources = context.getResources();
		    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    Display display = wm.getDefaultDisplay();
		    Point  size = new Point();
		    display.getSize(size);
		    // The screen width and height are also written into appState.screenWidth and
		    // appState.screenHeight.
		    appState.screenWidth = screenWidth = size.x;
		    appState.screenHeight = screenHeight = size.y;
		    appState.isReady = true;
			this.activity = activity;
			drawCursor = new Cursor();
			touchCursor = new Cursor();
			drawList = new ItemList<>();
			touchList = new ItemList<>();
			// The root layer spans the full screen. Its title is placed at 5% of the width and 10%
			// of the height, for example 54 and 192 on a 1080 by 1920 display.
			rootLayer = new Marker(R.drawable.bg, screenWidth, screenHeight);
			rootLayer.attach(drawList, touchList);
			// sortTouchList orders markers by ascending touchLayer and onTouchEvent stops at the
			// first hit, so markers with a touchLayer below 10 are tried before the full-screen
			// root layer.
			rootLayer.touchLayer = 10;		
			rootLayer.setTextStyle(3.5f, Color.DKGRAY);
			rootLayer.label = new StringList();
			rootLayer.label.setLine(0, "음성 인식기(Speech recognizer) ver1.10");
			rootLayer.posX = percentOf(screenWidth, 5);
			rootLayer.posY = percentOf(screenHeight, 10);
			drawList.add(rootLayer);
			
			permissionHelper = new PermissionHelper();
			// viewFactory is created last, so nothing earlier in the constructor can build views
			// through it.
			viewFactory = new ViewFactory(this.activity);
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	void startRecognition(boolean showWhiteboard) {
		try {
			// listenButton must already exist, so this needs initButtons to have run. State 1 is
			// what the listen click handler treats as recording; that handler resets it to 0 when
			// stopping.
			listenButton.switchView.setState(1);
			// Any earlier timer is released first, so each start leaves exactly one detector
			// scheduled.
			if(autoStopTimer != null) {
				autoStopTimer.release();
				autoStopTimer = null;
			}
			autoStopTimer = new StopTimer();
			
			Callback detector = new Callback();
			detector.listener = new ActionListener() {
				
				@Override
				public void onTouchEvent(ItemList<Object> args) {
					try {
						if(listening) {
							// While listening, recognition is restarted once 15000 ms have passed
							// since activity.listenStartTime. Once listening is false, the
							// detector stops and releases the timer when it next runs.
							if( System.currentTimeMillis() - activity.listenStartTime >= 1000 * 15) activity.restartRecognition();
						} else if(autoStopTimer != null) {
							autoStopTimer.stop();
							autoStopTimer.release();
							autoStopTimer = null;
						}
					} catch(Exception e) { e.printStackTrace(); }
				}
			};
			autoStopTimer.schedule(3000, detector);
			
			sessionCount = 0;
			setCountLabel("This: 0", 1);
			// whiteboardMode is set before activity.startRecognition, so a list or whiteboard
			// created for incoming text uses the whiteboard-mode heights. onFileSelected passes
			// true and the help menu passes false.
			whiteboardMode = showWhiteboard;
			listening = true;
			activity.startRecognition(true);
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	boolean ensureAdsManager() {
			try {
				if(activity.adsManager == null) {
					activity.adsManager = new AdsManager(activity, activity.mainLayout, !activity.skipDeviceCheck);
					activity.adsManager.loadInterstitial();
					activity.adsManager.showBanner(0);
				}
			} catch(Exception e) { e.printStackTrace(); }
			// Always returns true; its only job is to create the ads manager once, loading an
			// interstitial and showing the banner.
			return true;
	}
	
	public void onFileSelected(int code, PickedFile files[]) {
		try {
			// A null array, an empty array and a null first entry all show the same failure. A
			// code other than requestCode is ignored without any message.
			if(files == null)
				appState.showFailDialog("요청한 파일 정보가 없습니다");
			else if(files.length < 1)
				appState.showFailDialog("요청한 파일 정보가 없습니다");
			else if(files[0] == null)
				appState.showFailDialog("요청한 파일 정보가 없습니다");
			else if(requestCode == code) {
				// Only one player exists at a time: the previous one is released before the new
				// one is created.
				if(videoPlayer != null) videoPlayer.release();
				
				videoPlayer = new VideoPlayer(activity, activity.mainLayout);
				// The player spans the full width and 28% of the height, starting at 57% from the
				// top. On a 1920 pixel screen that is 537 pixels high from y 1094, the same 57%
				// line that fitHeight keeps lists above in whiteboard mode.
				videoPlayer.setSize(screenWidth, percentOf(screenHeight, 28));
				videoPlayer.setPosition(0f, percentOf(screenHeight, 57));
				
				videoPlayer.onCompletionCallback = new Callback();
				videoPlayer.onCompletionCallback.listener = new ActionListener() {
					
					@Override
					public void onTouchEvent(ItemList<Object> args) {
						try {
							// On completion the player releases itself and clears the field. While
							// no text list exists, this lets the save menu offer the video button
							// again.
							if(videoPlayer != null) {
								videoPlayer.release();
								
								videoPlayer = null;
							}
						} catch(Exception e) { e.printStackTrace(); }
					}
				};
				
				String error = videoPlayer.playSource(files[0].uri, null);
				
				// Recognition starts, in whiteboard mode, only when playSource returned no error;
				// the menu and file browser are closed first.
				if(StringUtils.isNotEmpty(error))
					appState.showFailDialog(error);
				else {
					if(menuDialog != null) {
						menuDialog.release();
						
						menuDialog = null;
					}
					
					if(fileBrowser != null) {
						fileBrowser.release();
						
						fileBrowser = null;
					}
					
					startRecognition(true);
				}
			}
		} catch(Exception e) {
			appState.showFailDialog(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the whiteboard once and later only resizes and shows it. Its height is 25% of the
	 * screen in whiteboard mode and otherwise 50%, or less where that would reach the video or the
	 * whiteboard button.
	 */
	public void showWhiteboard(String text) {
		try {
			// The slider takes 4% below the board.
			int top = languageButton.getBottom() + percentOf(screenHeight, 8 + 4);
			// Worked example on a 2000 pixel screen with the language button ending at 500: top is
			// 500 + 240 = 740, and fitHeight(740, 50) is min(1000, 1760 - 740) = 1000.
			int halfHeight = fitHeight(top, 50);
			if(whiteboard == null) {
				whiteboard = new ScrollableTextPanel(surfaceHolder, activity, activity.mainLayout);
				
				// The board itself starts 8% of the height below the language button, which is 4%
				// above the top used for the height calculation.
				whiteboard.setScrollPosition(0f, languageButton.getBottom() + percentOf(screenHeight, 8));
								
				// wbfsz.dat holds the size last written by zoomHandler. A missing file or a stored
				// 0 falls back to 1% of the screen height, which is 19 on a 1920 pixel screen.
				int fontSize = (StringUtils.fileExists(appState.storagePath + "wbfsz.dat")) ? StringUtils.readInt(appState.storagePath + "wbfsz.dat", 0) : 0;
				
				if(fontSize == 0) fontSize = percentOf(screenHeight, 1);
				
				if(whiteboardMode)
					whiteboard.showPanel(fitHeight(top, 25), fontSize, Color.BLACK, true, R.drawable.whiteboard, rootLayer);
				else
					whiteboard.showPanel(halfHeight, fontSize, Color.BLACK, true, R.drawable.whiteboard, rootLayer);
				
				whiteboard.installTouchListeners();
				whiteboard.zoomHandler = new Callback();
				whiteboard.zoomHandler.listener = new ActionListener() {
					
					@Override
					public void onTouchEvent(ItemList<Object> args) {
						try {
							// The Float in slot 0 is truncated to int and written to wbfsz.dat, so
							// the next whiteboard created starts at that size.
							int totalSize = (int) ((Float)getCallbackArg(args, 0)).floatValue();
							
							StringUtils.writeInt(totalSize, appState.storagePath, "wbfsz.dat", 0);
						} catch(Exception e) { e.printStackTrace(); }
					}
				};
			} else {
				// An existing board is only resized and shown again; its font size is not reread.
				if(whiteboardMode)
					whiteboard.setPanelHeight(fitHeight(top, 25));
				else
					whiteboard.setPanelHeight(halfHeight);
				
				whiteboard.showOverlay();
			}
			// The text replaces whatever the board held, including any edits made on it.
			whiteboard.setText(text);
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The lists and the whiteboard start below the buttons and end above the whiteboard button at
	 * 88% of the screen, or in whiteboard mode above the video at 57%: percent of the screen height
	 * where that fits, else the room down to it.
	 */
	int fitHeight(int top, int percent) {
		// Worked example in whiteboard mode on a 2000 pixel screen, with top 640 and percent 30:
		// min(600, 1140 - 640) = 500.
		return Math.min(percentOf(screenHeight, percent), percentOf(screenHeight, whiteboardMode ? 57 : 88) - top);
	}
	
	public void addRecognizedText(String text) {
		try {
			// Null or empty text is dropped before any list is created.
			if (StringUtils.isEmpty(text) ) return;
			
			// The list is created by the first recognized text, which becomes its only item; later
			// texts are appended. Its height is 30% of the screen in whiteboard mode and otherwise 60%,
			// or less where that would reach the video or the whiteboard button.
			if(textList == null) {
				// Both heights are measured from 5% below the language button, which is where
				// showItems places the list.
				if(whiteboardMode)
					textList = new ListContainer(activity.mainLayout, rootLayer, screenWidth, fitHeight(languageButton.getBottom() + percentOf(screenHeight, 5), 30));
				else {
					textList = new ListContainer(activity.mainLayout, rootLayer, screenWidth, fitHeight(languageButton.getBottom() + percentOf(screenHeight, 5), 60));
				}
				
				String recognizedText[] = new String[1];
				recognizedText[0] = text;
				
				// Tapping an item opens a menu of four views: a delete button, a row with edit and
				// copy, a translate button, and a selectable copy of the item text. The index and
				// text are captured when the menu opens.
				textList.itemClickListener = new Callback();
				textList.itemClickListener.listener = new ActionListener() {
					
					@Override
					public void onTouchEvent(ItemList<Object> args) {
						try {
							final int index = (Integer) getCallbackArg(args, 0);
							
							final String targetText = textList.getItem(index);
							
							if(menuDialog != null) {
								menuDialog.release();
								
								menuDialog = null;
							}
							
							menuDialog = new FormDialog(activity);
							
							final View views[] = new View[4];
							
							final ActionButton deleteButton = new ActionButton(activity, "삭제");
							deleteButton.setup();
							
							deleteButton.action = new Callback();
							deleteButton.action.items = new ItemList<>();
							// Slot 0 holds the index and slot 1 the text; the listener reads them
							// back through getCallbackArg.
							deleteButton.action.items.set(0, index);
							deleteButton.action.items.set(1, targetText);
							deleteButton.action.listener = new ActionListener() {

								@Override
								public void onTouchEvent(ItemList<Object> args) {
									try {
										int tempIndex = (Integer) getCallbackArg(args, 0);
										
										String tempText = (String) getCallbackArg(args, 1);
										
										FormDialog tempDialog = new FormDialog(activity);
										
										View confirmViews[] = new View[1];
										
										confirmViews[0] = viewFactory.createTextView("* 선택한 항목을 정말로 삭제하시겠습니까?\n\n* 항목 내용:\n\n" + tempText);
										
										// Deletion waits for the confirm dialog's positive action.
										// That action gets the index again in slot 0, closes the
										// item menu and removes the item.
										tempDialog.positiveCallback = new Callback();
										tempDialog.positiveCallback.items = new ItemList<>();
										tempDialog.positiveCallback.items.set(0, tempIndex);
										tempDialog.positiveCallback.listener = new ActionListener() {
											
											@Override
											public void onTouchEvent(ItemList<Object> args) {
												try {
													if(menuDialog != null) {
														menuDialog.release();
														
														menuDialog = null;
													}
													int index = (Integer) getCallbackArg(args, 0);
													textList.removeItem(index, false);
													appState.showMessage("삭제 성공");
												} catch(Exception e) { e.printStackTrace(); }
											}
										};
										tempDialog.showDialog(false, 0, null, "[ 삭 제 ]", null, null, confirmViews);
										
									} catch(Exception e) { e.printStackTrace(); }
								}
							};
							views[0] = deleteButton.view;
							
							LinearLayout layout = new LinearLayout(activity);
							
							ActionButton editButton = new ActionButton(activity, "편집");
							editButton.setup();
							
							editButton.action = new Callback();
							editButton.action.items = new ItemList<>();
							editButton.action.items.set(0, index);
							editButton.action.items.set(1, targetText);
							editButton.action.listener = new ActionListener() {
								
								@Override
								public void onTouchEvent(ItemList<Object> args) {
									try {
										int tempIndex = (Integer) getCallbackArg(args, 0);
										
										String tempText = (String) getCallbackArg(args, 1);
										
										FormDialog tempDialog = new FormDialog(activity);
										
										View confirmViews[] = new View[1];
										
										EditText editor = viewFactory.createEditText(null);
										editor.setText(tempText);
										
										confirmViews[0] = editor;
										
										tempDialog.positiveCallback = new Callback();
										tempDialog.positiveCallback.items = new ItemList<>();
										// Only slot 1 is filled, with the index. The save listener
										// reads the edited text from slot 0 and the index from
										// slot 1.
										tempDialog.positiveCallback.items.set(1, tempIndex);
										tempDialog.positiveCallback.listener = new ActionListener() {
											
											@Override
											public void onTouchEvent(ItemList<Object> args) {
												try {
													String tempText = (String) getCallbackArg(args, 0);
													
													int index = (Integer) getCallbackArg(args, 1);
													
													// The edit changes only this list item; the
													// whiteboard text is not touched.
													textList.setItem(index, tempText, true, false);
													
													if(menuDialog != null) {
														menuDialog.release();
														
														menuDialog = null;
													}
													
													appState.showMessage("저장 완료");
													
												} catch(Exception e) { e.printStackTrace(); }
											}
										};
										tempDialog.showDialog(true, 0, "편집", "* 저 장 *", "[ 취 소 ]", null, confirmViews);
										
									} catch(Exception e) { e.printStackTrace(); }
								}
							};
							layout.addView(editButton.view);
							
							ActionButton copyButton = new ActionButton(activity, "복사");
							copyButton.setup();
							
							copyButton.action = new Callback();
							copyButton.action.items = new ItemList<>();
							copyButton.action.items.set(0, targetText);
							copyButton.action.listener = new ActionListener() {
								
								@Override
								public void onTouchEvent(ItemList<Object> args) {
									try {
										String tempText = (String) getCallbackArg(args, 0);
										
										// An empty text is not copied, so the clipboard keeps its
										// previous content.
										if(StringUtils.isNotEmpty(tempText)) {
											ClipboardHelper clip = new ClipboardHelper(activity);
											
											clip.copyToClipboard(tempText);
										}
									} catch(Exception e) { e.printStackTrace(); }
								}
							};
							
							layout.addView(copyButton.view);
							
							views[1] = layout;
							
							ActionButton translateButton = new ActionButton(activity, "번역");
							translateButton.setup();
							
							translateButton.action = new Callback();
							translateButton.action.items = new ItemList<>();
							translateButton.action.items.set(0, targetText);
							translateButton.action.listener = new ActionListener() {
								
								@Override
								public void onTouchEvent(ItemList<Object> args) {
									try {
										// The menu closes, the list is hidden, and this one item
										// becomes the whiteboard text, replacing whatever the
										// board held.
										if(menuDialog != null) {
											menuDialog.release();
											
											menuDialog = null;
										}
										
										String tempText = (String) getCallbackArg(args, 0);
										
										textList.hide();
										
										showWhiteboard(tempText);
										
										appState.showMessage("번역할 문자열 선택 후 번역 메뉴를 선택하세요");
									} catch(Exception e) { e.printStackTrace(); }
								}
							};
							views[2] = translateButton.view;
							
							// Making the text selectable lets the user pick part of the item in
							// the menu.
							TextView targetView = viewFactory.createTextView("\n* 선택한 항목:\n\n" + targetText);
							targetView.setTextIsSelectable(true);
							views[3] = targetView;
							
							menuDialog.showDialog(false, 0, null, "[ 닫 기 ]", null, null, views);
						} catch(Exception e) { e.printStackTrace(); }
					}
				};
				
				// The list is placed at the language button's bottom plus 5% of the height. It
				// starts with recognizedText, the single-element array holding this first text.
				textList.showItems(0f, (languageButton.getBottom() + percentOf(screenHeight, 5)), recognizedText, false, 0, false);
				
				// The whiteboard button is created once, 20% by 8% of the screen, at 2% from the
				// left and 88% from the top, the line that fitHeight keeps lists above outside
				// whiteboard mode.
				if(whiteboardButton == null) {
					whiteboardButton = rootLayer.createChild(R.drawable.btn_whiteboard, percentOf(screenWidth, 20), percentOf(screenHeight, 8));
					whiteboardButton.setPosition(percentOf(screenWidth, 2), percentOf(screenHeight, 88));
					whiteboardButton.setClickListener( new ActionListener() {
						
						@Override
						public void onTouchEvent(ItemList<Object> args) {
							try {
								// A hidden list means the whiteboard is showing, so the button
								// toggles back by hiding the board overlay and showing the list
								// again.
								if(textList != null && textList.hidden) {
									if(whiteboard != null) whiteboard.hideOverlay();
									textList.show();
									return;
								}
								
								// Without a list the button releases itself. Otherwise all list
								// text is joined and, if it is not empty, shown on the whiteboard
								// while the list hides.
								if(textList == null) {
									whiteboardButton.release();
									
									whiteboardButton = null;
								} else {
									String recognizedText = textList.getItems().getText(true, false);
									
									if(StringUtils.isNotEmpty(recognizedText)) {
										textList.hide();
										
										showWhiteboard(recognizedText);
									}
								}
							} catch(Exception e) { e.printStackTrace(); }
						}
					});
				}
				// The new markers carry layers of their own, so both lists are sorted again.
				sortDrawList();
				sortTouchList();
			} else {
				// Later texts are appended; the list keeps the height it was given when first
				// created.
				textList.addItem(text, true);
			}
		} catch(Exception e) { e.printStackTrace();
			
		}
	}
	
	/**
	 * Returns the object in slot index of args, or null when args is null or get throws. Callers
	 * that assign the result to an int unbox it and throw inside their own try blocks, which ends
	 * that handler.
	 */
	Object getCallbackArg(ItemList<Object> args, int index) {
		if(args == null) return null;
		
		Object result = null;
		try {
			result = args.get(index);
		} catch(Exception e) { e.printStackTrace();}
		return result;
		
	}
	
	boolean isUrl(String text) {
		try {
			if(text == null) return false;
			
			if(text.length() < 7) return false;
			
			char c = text.charAt(0);
			 
			c = (StringUtils.isUpperCase(c)) ? StringUtils.toLowerCase(c) : c;
			
			if(c != 'h') return false;
			
			c = text.charAt(1);
			 
			c = (StringUtils.isUpperCase(c)) ? StringUtils.toLowerCase(c) : c;
			
			if( c != 't') return false;
			
			c = text.charAt(2);
			 
			c = (StringUtils.isUpperCase(c)) ? StringUtils.toLowerCase(c) : c;
			
			if( c != 't') return false;
			
			c = text.charAt(3);
			 
			c = (StringUtils.isUpperCase(c)) ? StringUtils.toLowerCase(c) : c;
			
			if( c != 'p') return false;
			
			c = text.charAt(4);
			 
			c = (StringUtils.isUpperCase(c)) ? StringUtils.toLowerCase(c) : c;
			
			int next = 5;
			
			if( c == 's') {
				c = text.charAt(5);
				
				next++;
			}
			
			if(c != ':')
				return false;
			else {
				// next is 5 for http and 6 for https. Each next++ is evaluated left to right, and
				// && stops at the first mismatch.
				if( text.charAt(next++) == '/' && text.charAt(next++) == '/') {
					return true;
				} else
					return false;
			}
		} catch(Exception e) { e.printStackTrace(); }
		return false;
	}
	
	/**
	 * Shows the exception's message in a failure dialog, or error code 9999 when it has none, then
	 * prints the trace; a null exception is ignored.
	 */
	void showError(Exception e) {
		try {
			if(e != null) {	
				String msg = e.getMessage();
				
				if(msg != null) {
					appState.showFailDialog(msg);
				} else
					appState.showErrorCode(9999);
				
				e.printStackTrace();
			}
		} catch(Exception e1) { e1.printStackTrace(); }
	}
	
	/**
	 * Replaces any open menu with a ten-view help dialog: an English guide button that swaps in an
	 * eight-view English version, a start button, the beep checkbox, and Korean text with images
	 * of the language, description and disk buttons.
	 */
	void showHelpMenu() {
		try {
			if(menuDialog != null) {
				menuDialog.release();
				menuDialog = null;
			}
			
			menuDialog = new FormDialog(activity);
			
			View views[] = new View[10];
			
			Button englishVoiceBtn = viewFactory.createButton("English Guide");
			englishVoiceBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if(menuDialog != null) {
							menuDialog.release();
							menuDialog = null;
						}
						
						menuDialog = new FormDialog(activity);
						
						View views[] = new View[8];
						
						// Both start buttons close the menu and call startRecognition(false), so
						// this path never uses whiteboard mode.
						Button voiceBtn = viewFactory.createButton("Start Speech Recognition");
						voiceBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									if(menuDialog != null) {
										menuDialog.release();
										
										menuDialog = null;
									}
									startRecognition(false);
								} catch(Exception e) { e.printStackTrace(); }
							}
						});
						views[0] = voiceBtn;
						
						TextView targetView = viewFactory.createTextView("\n* Noisy voices are not recognized.\n\n" +
								"* Before performing speech recognition, make sure you have selected the correct speech recognition language.\n" +
								"Speech recognition language setting button:");
						views[1] = targetView;
						
						views[2] =  viewFactory.createImageViewFromResource(R.drawable.btn_lang_rec); 
						
						targetView = viewFactory.createTextView("If you want to recognize an English voice, select English from the button menu above.\n" +
								"If you set English and speak Korean, or set Korean and speak English, it will not be recognized properly.\n\n" +
								"* If you click the button at the bottom of the recognized text list, all texts in the list form are displayed on the whiteboard.\n\n" +
								"* Text in the form of a list can be modified and applied to the whiteboard.\n" +
								"However, modifications made on the whiteboard will not be applied to the list.");
						views[3] = targetView;
						
						views[4] =  viewFactory.createImageViewFromResource(R.drawable.desc); 
						
						targetView = viewFactory.createTextView("* Text in the form of a list can be modified or translated in unit of item, which are items in the list.\n" +
								"If you want to edit or translate in full, you can do it on the whiteboard.\n\n" +
								"* How to translate:\nLong-press the text on the whiteboard and select Translate from the menu that appears.\n\n* How to edit:\n" +
								"To edit the whiteboard text, press the Disc button at the top of the screen and select the Edit menu.");
						views[5] = targetView;
						
						views[6] =  viewFactory.createImageViewFromResource(R.drawable.disk);
						
						targetView = viewFactory.createTextView("\n* Press the disk button to save any text as a text file.\n" +
								"When the whiteboard is showing on the screen, you can save all the strings on the whiteboard as a text file, and when the list is showing on the screen, you can save the texts of all the items in the list as a single text file.\n" +
								"The disc button displays a menu appropriate to the situation.\n\n" +
								" - end -");
						views[7] = targetView;
						
						menuDialog.showDialog(false, 0, null, "close", null, null, views);
						
					} catch(Exception e) { e.printStackTrace(); }
				}
			});
			views[0] = englishVoiceBtn;
			
			Button voiceBtn = viewFactory.createButton("음성 인식 시작");
			voiceBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if(menuDialog != null) {
							menuDialog.release();
							
							menuDialog = null;
						}
						startRecognition(false);
					} catch(Exception e) { e.printStackTrace(); }
				}
			});
				
			views[1] = voiceBtn;
			
			// The constructor's changeListener is replaced right away. The CheckBox listener reads
			// the field at event time, so this new Callback is the one that receives changes.
			final CheckBoxItem checkBox = new CheckBoxItem("음성 인식 비프음", true);
			checkBox.changeListener = new Callback();
			checkBox.changeListener.listener = new ActionListener() {
				
				@Override
				public void onTouchEvent(ItemList<Object> args) {
					try {
						// Checked means beep on: the volume is restored and 0 is written to
						// beep.dat. Unchecked mutes and writes 1. The Boolean in slot 0 comes from
						// the CheckBoxItem listener.
						if((Boolean) getCallbackArg(args, 0)) {
							activity.restoreVolume();
							
							activity.volumeMuted = false;
							
							StringUtils.writeByte((byte)0, appState.storagePath, "beep.dat", 0);
						} else {
							activity.muteVolume();
							
							activity.volumeMuted = true;
							StringUtils.writeByte((byte)1, appState.storagePath, "beep.dat", 0);
						}
					} catch(Exception e) { e.printStackTrace(); }
				}
			};
			
			views[2] = checkBox.checkBox;
			
			
			TextView targetView = viewFactory.createTextView("\n* 잡음이 많은 음성은 인식되지 않습니다\n\n" +
					"* 음성 인식을 하기 전에 음성 인식 언어를 제대로 선택했는지 확인하세요.\n" +
					"음성 인식 언어 설정 버튼:");
			views[3] = targetView;
			
			views[4] =  viewFactory.createImageViewFromResource(R.drawable.btn_lang_rec); 
			
			targetView = viewFactory.createTextView("만약 영어 음성을 인식하려면 위 버튼 메뉴에서 영어를 선택하세요.\n영어를 설정하고 한국어를 들려주거나 한국어를 설정하고 영어를 들려주면 제대로 인식되지 않습니다.\n\n" +
					"* 인식된 텍스트 목록 아래쪽 작은 화이트보드 버튼을 누르면 목록 형태로 있는 텍스트들을 화이트보드에 모두 표시합니다.\n\n" +
					"* 목록 형태로 있는 텍스트는 수정해서 화이트보드에 적용할 수 있습니다.\n그러나 화이트보드에서 수정한 내용은 목록에 적용되지 않습니다.");
			views[5] = targetView;
			
			views[6] =  viewFactory.createImageViewFromResource(R.drawable.desc); 
			
			targetView = viewFactory.createTextView("* 목록 형태로 있는 텍스트는 목록의 항목 단위로 수정하거나 번역할 수 있습니다.\n수정이나 번역을 전체적으로 하려면 화이트보드에서 하면 됩니다.\n\n" +
					"* 번역하는 법:\n화이트보드에서 텍스트를 길게 누르면 나오는 메뉴에서 번역을 선택합니다.\n\n" +
					"* 수정하는 법:\n화이트보드 텍스트를 수정하려면 화면 상단에 있는 디스크 버튼을 누르고 편집 메뉴를 선택합니다.\n");
			views[7] = targetView;
			
			views[8] =  viewFactory.createImageViewFromResource(R.drawable.disk); 
			
			targetView = viewFactory.createTextView("\n* 디스크 버튼을 누르면 모든 텍스트를 텍스트 파일로 저장할 수 있습니다.\n" +
					"화이트보드가 화면에 표시 중일 때는 화이트보드의 모든 문자열을 텍스트 파일로 저장할 수 있고 목록이 화면에 표시 중일 때는 목록에 있는 모든 항목의 텍스트들을 하나의 텍스트 파일로 저장할 수 있습니다.\n" +
					"디스크 버튼은 상황에 따라 적절한 메뉴가 표시됩니다.\n\n" +
					" - 끝 -");
			views[9] = targetView;
			
			// The show callback gets the CheckBoxItem in slot 0 and applies beep.dat. A stored 1
			// mutes and leaves the box unchanged. Any other value, or a missing file, restores the
			// volume and checks the box, which fires the change handler and writes 0 if the state
			// changes.
			menuDialog.showCallback = new Callback();
			menuDialog.showCallback.items = new ItemList<>();
			menuDialog.showCallback.items.set(0, checkBox);
			menuDialog.showCallback.listener = new ActionListener() {
				
				@Override
				public void onTouchEvent(ItemList<Object> args) {
					try {
						CheckBoxItem checkBox = (CheckBoxItem) getCallbackArg(args, 0);
						
						if(checkBox != null) {
							if(StringUtils.fileExists(appState.storagePath + "beep.dat")) {
								byte value = StringUtils.readByte(appState.storagePath + "beep.dat", 0);
								
								if(value == 1) {
									activity.muteVolume();
									
									activity.volumeMuted = true;
								} else {
									activity.restoreVolume();
									
									activity.volumeMuted = false;
									
									checkBox.setCheckedOnUi(true);
								}
							} else {
								activity.restoreVolume();
								
								activity.volumeMuted = false;
								
								checkBox.setCheckedOnUi(true);
							}
						}
					} catch(Exception e) { e.printStackTrace(); }					
				}
			};
			
			menuDialog.showDialog(false, 0, null, "[ 닫 기 ]", null, null, views);
		} catch(Exception e) { showError(e); }
	}
	
	/**
	 * Builds the screen's buttons as child markers of the root layer and wires their clicks, sorts
	 * both marker lists, restores the saved locale and daily count, records a first run, and
	 * creates the render thread.
	 */
	public void initButtons() {
		try {
			
			// The listen button is 40% by 10% of the screen, placed at 2% and 11%. Its switch
			// state 0 means idle and 1 means recording, as startRecognition and the stop branch
			// set them.
			listenButton = rootLayer.createChild(R.drawable.switch_listen, percentOf(screenWidth, 40), percentOf(screenHeight, 10), 2);
			listenButton.switchView.setState(0);
			listenButton.setPosition(percentOf(screenWidth, 2), percentOf(screenHeight, 11));
			textColor = Color.BLACK;
			listenButton.setTextStyle(4f, textColor);
			listenButton.label = new StringList("음성 인식 시작");
			listenButton.refresh();
			listenButton.setClickListener( new ActionListener() {
				
				@Override
				public void onTouchEvent(ItemList<Object> args) {
					boolean needAd = false;
					try {
						// From state 0, a tap first checks RECORD_AUDIO, asking with code 15 when
						// it is missing, and then needs a recognizer intent. Neither branch below
						// starts recognition itself; the help menu's start buttons do that.
						if(listenButton.switchView.state == 0) {
							if(!activity.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
								activity.requestPermissionWithRationale(android.Manifest.permission.RECORD_AUDIO, 15, null);
								
								return;
							}
							
							if(activity.recognizerIntent == null) {
								appState.showFailDialog("인식할 음성의 언어를 먼저 세팅해 주세요");
								
								return;
							}
							
							if(ensureAdsManager()) {
								// On a first run adCounter alternates: the first tap sets needAd
								// and raises the counter to 1, the next resets it to 0 without
								// needAd, and so on. In a launch that finds firstrun.dat, needAd
								// stays false.
								if(firstRun) {
									if(adCounter < 1) {
										needAd = true;
										
										adCounter++;
									} else
										adCounter = 0;
								}
								
								// The needAd branch shows the help menu at once. Otherwise a
								// waiting dialog appears, and after 2000 ms the ads manager is
								// created if missing, the help menu and a new waiting dialog are
								// shown, that dialog closes after another 2000 ms, and the
								// interstitial is shown.
								if(needAd) {
									showHelpMenu();
								} else {
									if(messageDialog != null) messageDialog.release();
									
									messageDialog = new FormDialog(activity);
									
									View views[] = new View[1];
									views[0] = viewFactory.createTextView("음성 인식을 준비 중입니다.\n잠시 기다려 주십시오...\n");
									
									messageDialog.showDialog(false, 0, "잠시 후 광고", null, null, null, views);
									
									DelayedTask task = new DelayedTask();
									task.callback = new ResultCallback() {
										
										@Override
										public void onResult(ItemList<Object> args) {
											try {
												if(activity.adsManager == null) activity.initAdsManager();
											} catch(Exception e) { e.printStackTrace(); }
											
											try {
												
												showHelpMenu();
												
												try {
													if(messageDialog != null) messageDialog.release();
													messageDialog = new FormDialog(activity);
													
													View views[] = new View[1];
													views[0] = viewFactory.createTextView("음성 인식을 준비 중입니다.\n잠시 기다려 주십시오...\n");
													messageDialog.showDialog(false, 0, "잠시 후 광고", null, null, null, views);
												} catch (Exception e) { e.printStackTrace(); }
												
												try {
													DelayedTask task = new DelayedTask();
													task.callback = new ResultCallback() {
														
														@Override
														public void onResult(ItemList<Object> args) {
															try {
																if(messageDialog != null) {
																	messageDialog.release();
																	
																	messageDialog = null;
																}
															} catch (Exception e) { e.printStackTrace(); }
														}
													};
													task.run(2000);
												} catch (Exception e) { e.printStackTrace(); }
												
												
												try {
													if(activity.adsManager != null) activity.adsManager.showInterstitial();
												} catch (Exception e) { e.printStackTrace(); }
											} catch(Exception e) { e.printStackTrace(); }
										}
									};
									task.run(2000);
								}
							}
						} else {
							// From state 1, a tap resets the switch, clears listening so the
							// auto-stop detector stops its timer when it next runs, and stops
							// recognition through the activity.
							listenButton.switchView.setState(0);
							listening = false;
							activity.stopRecognition(true);
						}
					} catch(Exception e) { e.printStackTrace(); }
				}
			});
			
			languageButton = rootLayer.createChild(R.drawable.btn_lang_rec, percentOf(screenWidth, 25), percentOf(screenHeight, 12));
			// The language button is right-aligned 5% of the width from the edge, directly under
			// the listen button. On a 1080 pixel width it is 270 wide at x 756.
			languageButton.setPosition(screenWidth - languageButton.getWidth() - percentOf(screenWidth, 5), listenButton.getBottom());
			languageButton.setClickListener( new ActionListener() {
				
				@Override
				public void onTouchEvent(ItemList<Object> args) {
					// A separate thread shows the waiting message, and the picker is built after a
					// 100 ms DelayedTask.
					try {
						(new Thread() {
							@Override
							public void run() {
								try {
									appState.showMessage("언어 목록을 만들고 있습니다. 잠시 기다려주십시오...");
								} catch(Exception e) { e.printStackTrace(); }
							}
						}).start();
						
						DelayedTask task = new DelayedTask();
						task.callback = new ResultCallback() {
							
							@Override
							public void onResult(ItemList<Object> args) {
								try {
									showLanguagePicker();
								} catch(Exception e) { e.printStackTrace(); }
							}
						};
						task.run(100);
					} catch(Exception e) { e.printStackTrace(); }
				}
			});
			
			// The copy, save and about buttons are chained as child markers: copy under
			// languageButton, save under copy, and about under save.
			Marker copyToClip = rootLayer.createChild(R.drawable.copytoclip, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			languageButton.addChild(copyToClip);
			copyToClip.setClickListener( new ActionListener() {
				
				@Override
				public void onTouchEvent(ItemList<Object> args) {
					try {
						if(textList == null)
							appState.showFailDialog("복사할 내용이 없습니다\n음성 인식을 먼저 진행해 주세요");
						else {
							String textToCopy = null;
							
							boolean isBoardText = false;
							
							// Whiteboard text is copied only when the list is hidden and the board
							// exists and is visible; otherwise all list items are joined and
							// copied.
							if(textList.hidden && whiteboard != null && !whiteboard.hidden) {
								textToCopy = whiteboard.getText();
								
								isBoardText = true;
							} else
								textToCopy = textList.getItems().getText(true, false);
							
							// Empty text gives only a message, and the clipboard is left
							// unchanged.
							if(StringUtils.isEmpty(textToCopy)) {
								appState.showMessage("아직 음성 인식된 텍스트가 없습니다");
							} else {
								ClipboardHelper clip = new ClipboardHelper(activity);
								
								clip.copyToClipboard(textToCopy);
								
								FormDialog tempDialog = new FormDialog(activity);
								
								View views[] = new View[1];
								
								String msg = null;
								
								if(isBoardText) msg = "* 화이트보드의 모든 문자열을 클립보드로 복사하였습니다"; else msg = "* 음성 인식된 모든 문자열을 클립보드로 복사하였습니다";
								
								views[0] = viewFactory.createTextView(msg + "\n\n" +
										"* 클립보드에 복사된 내용:\n\n" +
										textToCopy);
								
								tempDialog.showDialog(false, 0, null, "[ 닫 기 ]", null, null, views);
							}
						}
					} catch(Exception e) { e.printStackTrace(); }
				}
			});
			
			saveButton = rootLayer.createChild(R.drawable.disk, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			copyToClip.addChild(saveButton);
			saveButton.setClickListener( new ActionListener() {
				
				@Override
				public void onTouchEvent(ItemList<Object> args) {
					try {
						if(menuDialog != null) {
							menuDialog.release();
							
							menuDialog = null;
						}
						menuDialog = new FormDialog(activity);
						
						// At most five of the six slots get a view: two fixed buttons, then from
						// index 2 either the save button when a list exists plus two whiteboard
						// buttons when the board is showing, or the video button, which needs no
						// list.
						View views[] = new View[6];
						
						ActionButton browser = new ActionButton(activity, "텍스트 파일 저장소 열기");
						browser.setup();
						browser.action = new Callback();
						browser.action.listener = new ActionListener() {

							@Override
							public void onTouchEvent(ItemList<Object> args) {
								try {
									// Opens a file browser on the TXT folder under the storage
									// path, which is the folder every save below writes to.
									fileBrowser = new FileBrowser(activity);
									
									fileBrowser.showDirectory(appState.storagePath + "TXT/", true, true, null);
								} catch(Exception e) { e.printStackTrace(); }
							}
						};
						views[0] = browser.view;
						
						Button clipSave = viewFactory.createButton("현재 클립보드에 복사되어 있는\n문자열을 텍스트 파일로 저장");
						clipSave.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									if(menuDialog != null) {
										menuDialog.release();
										
										menuDialog = null;
									}
									
									ClipboardHelper clip = new ClipboardHelper(activity);
									
									final String textToSave = clip.readClipboard();
									
									if(StringUtils.isEmpty(textToSave)) {
										appState.showMessage("현재 클립보드에 복사되어 있는 문자열이 없습니다");
									} else {
										FormDialog saveDialog = new FormDialog(activity);
										
										View views[] = new View[3];
										
										views[0] = viewFactory.createTextView("* 클립보드 문자열의 내용을 확인하고 이름을 입력한 후 저장하십시오\n");
										
										views[1] = viewFactory.createEditText(" [ 이름 입력 칸 ]");
										
										views[2] = viewFactory.createTextView("\n* 클립보드 문자열:\n\n" + textToSave);
										
										saveDialog.positiveCallback = new Callback();
										saveDialog.positiveCallback.items = new ItemList<>();
										// Slot 1 carries the text to save; slot 0 is read as the
										// file name, and an empty name falls back to
										// StringUtils.defaultFileName() before ".txt" is added.
										saveDialog.positiveCallback.items.set(1, textToSave);
										saveDialog.positiveCallback.listener = new ActionListener() {
											
											@Override
											public void onTouchEvent(ItemList<Object> args) {
												try {
													String fileName = (String) getCallbackArg(args, 0);
													
													String tempText = (String) getCallbackArg(args, 1);
													
													if(StringUtils.isEmpty(fileName))  fileName = StringUtils.defaultFileName();
													
													byte data[] = StringUtils.toBytes(tempText);
													
													if(data == null)
														appState.showMessage("실패: 저장할 데이터를 불러오지 못했습니다");
													else {
														String saveFolder = appState.storagePath + "TXT/";
														
														fileName += ".txt";
														
														String error = StringUtils.writeFile(true, data, saveFolder, fileName, 0);
														
														if(StringUtils.isSuccess(error))
															appState.showCloseDialog("저장 성공!\n\n" + fileName);
														else
															appState.showFailDialog(error);
													}
												} catch(Exception e) { e.printStackTrace(); }
											}
										};
										saveDialog.showDialog(true, 0, null, "* 저 장 *", "[ 취 소 ]", null, views);
									}
								} catch(Exception e) { e.printStackTrace(); }
							}
						});
						views[1] = clipSave;
						
						int index = 2;
						
						if(textList != null) {
							Button btn = null;
		
							// The label follows the same test that the click handler repeats when
							// tapped, so the text saved is what is on screen at that moment.
							if(whiteboard != null && !whiteboard.hidden && textList.hidden ) {
								btn = viewFactory.createButton("화이트보드 문자열을\n텍스트 파일로 저장");
							} else {
								btn = viewFactory.createButton("음성 인식된 모든 문자열을\n텍스트 파일로 저장");
							}
							btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										if(menuDialog != null) {
											menuDialog.release();
											
											menuDialog = null;
										}
										
										String textToSave = null;
										
										if(whiteboard != null && !whiteboard.hidden && textList.hidden) 
											textToSave = whiteboard.getText();
										else
											textToSave = textList.getItems().getText(true, false);
										
										if(StringUtils.isEmpty(textToSave)) {
											appState.showMessage("저장할 데이터가 없습니다");
										} else {
											FormDialog saveDialog = new FormDialog(activity);
											
											View views[] = new View[3];
											views[0] = viewFactory.createTextView("저장할 데이터의 이름을 입력하세요.\n입력하지 않을 시 현재 시간으로 이름을 정합니다.");
											
											views[1] = viewFactory.createEditText(" [ 옵션: 이름 입력 ]");
											views[2] = viewFactory.createTextView("\n* 저장될 내용\n:\n\n" + textToSave);
											
											saveDialog.positiveCallback = new Callback();
											saveDialog.positiveCallback.items = new ItemList<>();
											saveDialog.positiveCallback.items.set(1, textToSave);
											saveDialog.positiveCallback.listener = new ActionListener() {
												
												@Override
												public void onTouchEvent(ItemList<Object> args) {
													try {
														String fileName = (String) getCallbackArg(args, 0);
														
														String tempText = (String) getCallbackArg(args, 1);
														
														if(StringUtils.isEmpty(fileName))  fileName = StringUtils.defaultFileName();
														
														byte data[] = StringUtils.toBytes(tempText);
														
														if(data == null)
															appState.showMessage("실패: 저장할 데이터를 불러오지 못했습니다");
														else {
															String saveFolder = appState.storagePath + "TXT/";
															
															// The file is written to TXT/ as the entered name
															// plus .txt. On success, a dialog offers a button to
															// open that folder, which is passed in slot 0.
															String error = StringUtils.writeFile(true, data, saveFolder, fileName + ".txt", 0);
															
															if(StringUtils.isSuccess(error)) {
																FormDialog tempDialog = new FormDialog(activity);
																
																View views[] = new View[1];
																
																ActionButton tempButton = new ActionButton(activity, "저장된 폴더 열기");
																tempButton.setup();
																tempButton.action = new Callback();
																tempButton.action.items = new ItemList<>();
																tempButton.action.items.set(0, saveFolder);
																tempButton.action.listener = new ActionListener() {
																	
																	@Override
																	public void onTouchEvent(ItemList<Object> args) {
																		try {
																			String tempSaveFolder = (String) getCallbackArg(args, 0);
																			
																			fileBrowser = new FileBrowser(activity);
																			
																			fileBrowser.showDirectory(tempSaveFolder, true, true, null);
																		} catch(Exception e) { e.printStackTrace(); }
																	}
																};
																views[0] = tempButton.view;
																
																tempDialog.showDialog(false, 0, "저장 성공", "[ 닫 기 ]", null, null, views);
															} else
																appState.showFailDialog(error);
														}
													} catch(Exception e) { e.printStackTrace(); }
												}
											};
											saveDialog.showDialog(false, 0, null, "* 저 장 *", "[ 취 소 ]", null, views);
										}
									} catch(Exception e) { e.printStackTrace(); }
								}
							});
							views[index++] = btn;
						}
							
						// Clearing and editing the whiteboard are offered only while the board is
						// visible and the list is hidden.
						if(textList != null && textList.hidden && whiteboard != null && !whiteboard.hidden) {
							Button btn = viewFactory.createButton("화이트보드 텍스트 모두 삭제");
							btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										if(menuDialog != null) {
											menuDialog.release();
											
											menuDialog = null;
										}				
										// An empty string clears the board; the list items stay as
										// they are.
										whiteboard.setText("");
										
										appState.showMessage("화이트보드의 텍스트를 모두 삭제했습니다");
									} catch(Exception e) { e.printStackTrace(); }
								}
							});
							views[index++] = btn;
							
							btn = viewFactory.createButton("화이트보드 텍스트 편집");
							btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										if(menuDialog != null) {
											menuDialog.release();
											
											menuDialog = null;
										}
										
										FormDialog tempDialog = new FormDialog(activity);
										
										View views[] = new View[2];
										views[0] = viewFactory.createTextView("* 여기서 편집 후 저장하면 화이트보드에만 적용됩니다\n");
										
										EditText editor = viewFactory.createEditText(null);
		
										String text = whiteboard.getText();
										
										if(StringUtils.isNotEmpty(text)) editor.setText(text);
										
										views[1] = editor;
										
										tempDialog.positiveCallback = new Callback();
										tempDialog.positiveCallback.listener = new ActionListener() {
											
											@Override
											public void onTouchEvent(ItemList<Object> args) {
												try {
													String modifiedText = (String) getCallbackArg(args, 0);
													// A missing edited text counts as empty, which
													// clears the board.
													if(modifiedText == null) modifiedText = "";
													whiteboard.setText(modifiedText);
													appState.showMessage("성공: 편집한 내용을 화이트보드에 적용했습니다");
												} catch(Exception e) { e.printStackTrace(); }
											}
										};
										tempDialog.showDialog(true, 0, null, "* 저 장 *", "[ 취 소 ]", null, views);
									} catch(Exception e) { e.printStackTrace(); }
								}
							});
							views[index++] = btn;
						}
						
						// The video button appears only before any text list exists and while no
						// player exists. Its checks match the listen button's, then the picker
						// opens with requestCode, which onFileSelected matches.
						if(textList == null && videoPlayer == null) {
							ActionButton videoButton = new ActionButton(activity, "영상 재생");
							videoButton.setup();
							videoButton.action = new Callback();
							videoButton.action.listener = new ActionListener() {
								
								@Override
								public void onTouchEvent(ItemList<Object> args) {
									try {
										if(!activity.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
											activity.requestPermissionWithRationale(android.Manifest.permission.RECORD_AUDIO, 15, null);
											
											return;
										}
										
										if(activity.recognizerIntent == null) {
											appState.showFailDialog("인식할 음성의 언어를 먼저 셋팅해 주세요");
											
											return;
										}
										
										appState.showMessage("영상 파일을 선택해 주세요");
										
										activity.openFilePicker(requestCode, false);
									} catch(Exception e) { e.printStackTrace(); }
								}
							};
							// index is still 2 here, because every button added from index 2 needs
							// a text list.
							views[index] = videoButton.view;
						}
						
						menuDialog.showDialog(false, 0, null, "[ 닫 기 ]", null, null, views);
					} catch(Exception e) { e.printStackTrace(); }
				}
			});
			
			// The about button copies the save button's size and is chained under it.
			Marker docButton = rootLayer.createChild(R.drawable.icon_doc, saveButton.getWidth(), saveButton.getHeight());
			
			saveButton.addChild(docButton);
			
			docButton.setClickListener(new ActionListener() {
				
				@Override
				public void onTouchEvent(ItemList<Object> args) {
					try {
						showAbout();
					} catch(Exception e) { e.printStackTrace(); }
				}
			});
			
			// Sorting runs once all buttons exist. The locale and daily count are restored
			// afterwards because their labels need languageButton and saveButton.
			sortDrawList();
			
			sortTouchList();
			loadLastLocale();
			
			loadTodayCount();
			
			// firstrun.dat marks that a launch has happened. firstRun defaults to false, and only
			// the launch that writes the file sets it.
			if(!StringUtils.fileExists(appState.storagePath + "firstrun.dat")) {
				firstRun = true;
				StringUtils.writeByte((byte)1, appState.storagePath, "firstrun.dat", 0);
			}
			
			// The render thread is created but not started here; surfaceCreated or resumeRendering
			// starts it.
			renderThread = new RenderThread(surfaceHolder);
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Replaces the listen button's label with a single line; empty text or a missing button or
	 * label leaves it as it is.
	 */
	public void setListenButtonText(String text) {
		try {
			if(StringUtils.isNotEmpty(text) && listenButton != null && listenButton.label != null) {
				listenButton.label.clear();
				
				listenButton.label.setLine(0, text);
			}
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Reads todsize.dat, which saveTodayCount writes as a yyyyMMdd stamp, a newline and the count.
	 */
	void loadTodayCount() {
		try {
			String fileName = appState.storagePath + "todsize.dat";
			
			if(StringUtils.fileExists(fileName)) {
				byte data[] = StringUtils.readAllBytes(fileName, 0, 0);
				
				if(data != null) {
					String hdr = StringUtils.formatNow("yyyyMMdd");
					
					String text = StringUtils.decode(data);
					
					// The first line must equal today's stamp. A stale file is deleted, and
					// todayCount keeps its current value, which is 0 after construction.
					if(StringUtils.isEqual(textBefore(text, "\n"), hdr))  {
						String values[] = StringUtils.splitLines(text);
						
						if(values != null && values.length >= 2) {
							todayCount = StringUtils.parseInt(values[1]);
							
							String msg = "Today:" + todayCount;
							
							setCountLabel(msg, 0);
						}
					} else
						StringUtils.deletePath(fileName);
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Writes today's stamp, a newline and todayCount to todsize.dat, the format loadTodayCount
	 * expects.
	 */
	public void saveTodayCount() {
		try {
			String hdr = StringUtils.formatNow("yyyyMMdd");
			
			String msg = "\n" + todayCount;
			
			msg = hdr + msg;
			
			byte data[] = StringUtils.toBytes(msg);
			
			StringUtils.writeFile(true, data, appState.storagePath, "todsize.dat", 0);
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	public void setCountLabel(String msg, int lineIndex) {
		try {
			if( StringUtils.isNotEmpty(msg) && saveButton != null) {
				if(saveButton.label == null) {
					saveButton.setTextStyle(3f, textColor);
					saveButton.label = new StringList();
					saveButton.label.setLine(lineIndex, msg);
					saveButton.refresh();
				} else
					saveButton.label.setLine(lineIndex, msg);
			}
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Copies the list into an array in the same order. Null or empty input, or a failed copy,
	 * gives null, which showLanguagePicker treats as having no data.
	 */
	Locale[] toLocaleArray(ItemList<Locale> list) {
		try {
			if(list != null) {
				int count = list.size();
				if(count > 0) {
					Locale tempArray[] = new Locale[count];
					
					for(int i=0; i < count; i++) {
						tempArray[i] = list.get(i);
					}
					return tempArray;
				} else
					return null;
			} else
				return null;
		} catch(Exception e) { e.printStackTrace(); }
		return null;
	}
	
	/**
	 * Sorts captions in place and applies the same swaps to values. Returns null on success, or a
	 * message otherwise: null inputs, fewer than two entries and unequal lengths are rejected
	 * before sorting, and an exception's message, or a fixed Korean text when it has none, is
	 * returned.
	 */
	public static String sortLanguages(String captions[], Locale values[]) {
		if(captions == null) return "input null"; 
		if(values == null) return "input null"; 
		try {
			if(captions.length < 2) return "too small size";
			if(values.length < 2) return "too small size";
			if(captions.length != values.length) return "different size";
			
			// Bubble sort: n - 1 passes over n - 1 neighbouring pairs, swapping when compare
			// returns '>', with each caption swap mirrored in values so the pairs stay aligned.
			// Example: captions b, a with locales Lb, La end as a, b with La, Lb.
			for(int i=0; i < captions.length - 1; i++) {
				for(int k = 0; k < captions.length - 1; k++)
					if(StringUtils.compare(captions[k], captions[k+1]) == '>') {	
						String temp = captions[k];									
						captions[k] = captions[k+1];													
						captions[k+1] = temp;												
						Locale tempLocale = values[k];			
						values[k] = values[k+1];					
						values[k+1] = tempLocale;
					}
			}
			return null;
		} catch(Exception e) { e.printStackTrace(); 
			String msg = e.getMessage();
			if(StringUtils.isEmpty(msg)) msg = "정의되지 않은 오류";
			return msg;
		}
	}
	
	void setLanguageLabel(String text) {
		try {
			if(languageButton != null) {
				if(languageButton.label == null) {
					languageButton.setTextStyle(3.5f, textColor);
					languageButton.label = new StringList(text);
					languageButton.refresh();
					// The button moves left by 5% of the width only when the label is first
					// created, which is 54 pixels on a 1080 pixel screen.
					languageButton.posX -= percentOf(screenWidth, 5);
				} else
					languageButton.label.setLine(0, text);
			}
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	void loadLastLocale() {
		try {
			if(StringUtils.fileExists(appState.storagePath + "lastloc.dat")) {
				String localeName = appState.storagePath + "lastloc.dat";
				
				byte data[] = StringUtils.readAllBytes(localeName, 0, 0);
				
				localeName = StringUtils.decode(data);
				
				if(StringUtils.isNotEmpty(localeName)) {
				
					// The stored name is compared with Locale.toString of each available locale.
					// The first match is applied to the activity and shown on the language button;
					// with no match, nothing is changed.
					Locale locales[] = Locale.getAvailableLocales();
					
					if(locales != null)
						for(int i=0; i < locales.length; i++) {
							if(StringUtils.isEqual(locales[i].toString(), localeName)) {
								
								activity.setLanguage(locales[i]);
								
								setLanguageLabel(localeDisplayName(locales[i]));
								
								break;
							}
						}
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Joins the locale's display name and its country code with a space, so Locale.US gives
	 * English (United States) US under an English default locale; a null locale gives null.
	 */
	String localeDisplayName(Locale locale) throws Exception {
		if(locale != null) {
			String lang = locale.getDisplayName();
			String country = locale.getCountry();
			
			if(lang == null) lang = "";
			if(country == null) country = "";
			
			return lang + " " + country;
		} else
			return null;
	}
	
	/**
	 * Rebuilds the language picker from the device's available locales and shows it under the
	 * language button. A tap applies the locale, updates the label and stores it in lastloc.dat,
	 * and closing the picker releases it.
	 */
	void showLanguagePicker() {
		try {
			if(languagePicker != null) {
				languagePicker.release();
				languagePicker = null;
			}
			Locale locales[] = Locale.getAvailableLocales();
			
			if(locales != null) {
				StringList list = new StringList();
				ItemList<Locale> localeList = new ItemList<>();
				
				// Only locales with a country code are listed, each captioned as its display name
				// followed by its country.
				for(int i=0; i<locales.length; i++) {
					if(StringUtils.isNotEmpty(locales[i].getCountry())) {
						String caption = locales[i].getDisplayName() + " " + locales[i].getCountry();
						
						list.add(caption);
						
						localeList.add(locales[i]);
					}
				}
				
				String captions[] = list.toArray();
				
				Locale values[] = toLocaleArray(localeList);
				
				if(captions != null && values != null && captions.length == values.length) {
					String err = sortLanguages(captions, values);
					
					// After sorting, the lists are rebuilt in this order: the first caption
					// containing 한국어, the first containing 일본어, every 영어 caption with country US,
					// every other 영어 caption, then everything else in sorted order. These matches
					// read display names, which follow the device's default locale.
					if(err == null) {
						list.clear();
						localeList.clear();
						
						for(int i=0; i<captions.length; i++) {
							if(StringUtils.contains(captions[i], "한국어")) {
								list.add(captions[i]);
								
								localeList.add(values[i]);
								
								break;
							}
						}
						
						for(int i=0; i<captions.length; i++) {
							if(StringUtils.contains(captions[i], "일본어")) {
								list.add(captions[i]);
								
								localeList.add(values[i]);
								
								break;
							}
						}
						
						for(int i=0; i<captions.length; i++) {
							if(StringUtils.contains(captions[i], "영어") && StringUtils.isEqual(values[i].getCountry(), "US")) {
								list.add(captions[i]);
								
								localeList.add(values[i]);
							}
						}
						
						for(int i=0; i<captions.length; i++) {
							if(StringUtils.contains(captions[i], "영어") && !StringUtils.isEqual(values[i].getCountry(), "US")) {
								list.add(captions[i]);
								
								localeList.add(values[i]);
							}
						}
						
						// If no caption matched the priority words, the lists stay empty and the
						// plainly sorted arrays are used instead.
						if(list.size() > 0 && localeList.size() > 0) {
							for(int i=0; i<captions.length; i++) {
								if(!StringUtils.contains(captions[i], "한국어") && !StringUtils.contains(captions[i], "일본어") &&
										!StringUtils.contains(captions[i], "영어")
										) {
									list.add(captions[i]);
									
									localeList.add(values[i]);
								}
							}
							captions = list.toArray();
							values = toLocaleArray(localeList);
						}
						
						// The picker's height is at most 70% of the screen, measured from 5% below
						// the language button. The locale array travels in slot 1 of the click
						// callback and the tapped index in slot 0.
						languagePicker = new ListContainer(activity.mainLayout, languageButton, screenWidth, fitHeight(languageButton.getBottom() + percentOf(screenHeight, 5), 70));
						
						languagePicker.itemClickListener = new Callback();
						languagePicker.itemClickListener.items = new ItemList<>();
						languagePicker.itemClickListener.items.set(1, values);
						languagePicker.itemClickListener.listener = new ActionListener() {
							
							@Override
							public void onTouchEvent(ItemList<Object> args) {
								try {
									
									int index = (Integer) getCallbackArg(args, 0);
									
									Locale locales[] = (Locale[]) getCallbackArg(args, 1);
									
									activity.setLanguage(locales[index]);
									
									String msg = localeDisplayName(locales[index]);
									
									setLanguageLabel(msg);
									
									appState.showMessage("언어 변경:\n" + msg);
									
									if(languagePicker != null) {
										languagePicker.release();
										
										languagePicker = null;
									}
									
									// The chosen locale's toString is saved to lastloc.dat, which
									// loadLastLocale reads back the next time initButtons runs.
									byte data[] = StringUtils.toBytes(locales[index].toString());
									
									StringUtils.deletePath(appState.storagePath + "lastloc.dat");
									
									StringUtils.writeFile(true, data, appState.storagePath, "lastloc.dat", 0);
								} catch(Exception e) { e.printStackTrace(); }
							}
						};
						
						languagePicker.closeCallback = new ResultCallback() {
							
							@Override
							public void onResult(ItemList<Object> args) {
								try {
									if(languagePicker != null) {
										languagePicker.release();
										
										languagePicker = null;
									}
								} catch(Exception e) { e.printStackTrace(); }
							}
						};
						
						languagePicker.showItems(0f, (languageButton.getBottom() + percentOf(screenHeight, 5)), captions, true, 0, false);
						sortDrawList();
						sortTouchList();
						// Success returns here. A sort error is shown and then falls through to
						// the generic failure message, as do missing arrays and exceptions.
						return;
					}
					appState.showMessage(err);
				}
			}
		} catch(Exception e) { e.printStackTrace(); }
		
		appState.showMessage("실패: 이 기기에는 사용 가능한 언어 데이터가 없습니다");
	}
	
	/**
	 * Returns the part of text before the first place where marker matches, or the whole text when
	 * marker never matches; a null argument returns text unchanged. Example: abc, newline, 12 with
	 * a newline marker gives abc.
	 */
	String textBefore(String text, String marker) throws Exception {
		if(text == null || marker == null) return text;
		
		int textLength = text.length();
		StringBuilder b = new StringBuilder();
		for(int i=0; i < textLength; i++) {
			if( StringUtils.regionMatches(text, i, marker) ) break;
			else b.append(text.charAt(i));
		}
		
		return b.toString();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	/**
	 * Starts the thread built by initButtons or resumeRendering. Calling start on a thread that
	 * has already run throws, and the catch prints it.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		try {
			if(renderThread != null) renderThread.start();
		} catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Blocks until the render thread ends, retrying after an interrupt. The loop ends only once
	 * running is false, as after pauseRendering or stopRendering.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		
		if(renderThread != null)
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {}
			}
	}
	
	/**
	 * With audioEnabled, the dialog shows only the support e-mail line; otherwise it adds a phone
	 * line from getSupportTel.
	 */
	void showAbout() {
		try {
			FormDialog tempDialog = new FormDialog(activity);
			
			View views[] = new View[1];
			
			if(activity.audioEnabled) {
				views[0] = viewFactory.createAutoLinkTextView("버그 및 비정상 동작 발견 시 아래 이메일 주소로 제보 부탁드립니다.\n\n" +
						"이메일:" + "support@mail.example", Linkify.EMAIL_ADDRESSES);
			} else {
				String tel = getSupportTel();
				
				views[0] = viewFactory.createAutoLinkTextView("버그 및 비정상 동작 발견 시 아래 이메일 주소로 제보 부탁드립니다.\n\n" +
						"이메일:" + "support@mail.example\n" +
						"tel:" + tel, Linkify.EMAIL_ADDRESSES);
			}
			
			tempDialog.showDialog(false, 0, null, "[ 닫 기 ]", null, null, views);
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Returns supportTel, or a fixed fallback number when supportTel is null or empty.
	 */
	String getSupportTel() throws Exception {
		return (StringUtils.isEmpty(supportTel)) ? "5550100100" : supportTel;
	}
	
	/**
	 * Releases each helper that exists and sets its field to null, so a second call finds nothing
	 * left to release; the root layer is released last.
	 */
	void releaseResources() {
		try {
			if(messageDialog != null) {
				messageDialog.release();
				
				messageDialog = null;
			}
			
			if(videoPlayer != null) {
				videoPlayer.release();
				videoPlayer = null;
			}
			
			if(fileBrowser != null) {
				fileBrowser.release();
				fileBrowser = null;
			}
			
			if(autoStopTimer != null) {
				autoStopTimer.release();
				
				autoStopTimer = null;
			}
			
			if(textList != null) {
				textList.release();
				textList = null;
			}
			
			if(languagePicker != null) {
				languagePicker.release();
				languagePicker = null;
			}
			
			if(whiteboard != null) {
				whiteboard.release();
				whiteboard = null;
			}
			
			if(menuDialog != null) {
				menuDialog.release();
				menuDialog = null;
			}
			
			if(rootLayer != null) { rootLayer.release(); rootLayer = null; }
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Only ACTION_DOWN and ACTION_UP are dispatched, each to the first marker in touchList order
	 * that contains the truncated point; other actions are ignored. Returning true keeps the view
	 * receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			int x = (int)event.getX();
			int y = (int)event.getY();
			
			Marker m;
				
			// Holding the surfaceHolder lock keeps the render thread from drawing while a touch
			// action runs, so changes a listener makes to markers never overlap a frame.
			synchronized(surfaceHolder) {
				try {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						if(touchList != null) {
							touchCursor.index = 0;
							while( (m = touchList.next(touchCursor)) != null) {
								if(m.contains(x, y)) {
									if(m.touchDownAction != null) m.touchDownAction.notifyListener();
									break;
								}
							}
						}
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						if(touchList != null) {
							touchCursor.index = 0;
							while( (m = touchList.next(touchCursor)) != null) {
								if(m.contains(x, y)) {
									if(m.touchUpAction != null) m.touchUpAction.notifyListener();
									break;
								}
							}
						}
					}
				} catch(Exception e) { e.printStackTrace(); }
			}
		} catch(Exception e) { e.printStackTrace(); }
		return true;
	}
	
	/**
	 * Rebuilds drawList in ascending drawLayer order: pass i re-adds the taken markers whose
	 * drawLayer equals i, for i from 0 to maxLayer, keeping their earlier order within each layer.
	 */
	public void sortDrawList() {
		// The render thread walks drawList under the same lock.
		synchronized(surfaceHolder) {
			try {
				ItemList<Marker> copy = drawList.takeAll();
			
				if(copy == null) return;
				
				int maxLayer = 0;
				Cursor	cursor = new Cursor();
				Marker m;
			
				while( (m = drawList.next(cursor)) != null) {
					if(maxLayer < m.drawLayer) maxLayer = m.drawLayer;
				}
			
				drawList.removeAll();
			
				for(int i=0; i < maxLayer + 1; i++) {
					Cursor c = new Cursor();
					while( (m = copy.next(c)) != null) {
						if(m.drawLayer == i) drawList.add(m);
					}
				}
				copy.removeAll();
			
			} catch(Exception e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Uses the same bucketing by touchLayer but without the surfaceHolder lock, and reads maxLayer
	 * before the list is taken. Example: A(1), B(0), C(1) becomes B, A, C, and the root layer at
	 * 10 goes after all lower layers.
	 */
	public void sortTouchList() {
		try {
			int maxLayer = 0;
			Cursor	cursor = new Cursor();
			Marker m;
			
			while( (m = touchList.next(cursor)) != null) {
				if(maxLayer < m.touchLayer) maxLayer = m.touchLayer;
			}
			
			ItemList<Marker> copy = touchList.takeAll();
			if(copy != null) {
				touchList.removeAll();
				
				for(int i=0; i < maxLayer + 1; i++) {
					Cursor c = new Cursor();
					while( (m = copy.next(c)) != null) {
						if(m.touchLayer == i) touchList.add(m);
					}
				}
				copy.removeAll();
			}
			
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Integer arithmetic truncates, so percentOf(1080, 5) is 54 and percentOf(1920, 2) is 38.4 cut
	 * to 38.
	 */
	public int percentOf(int totalValue, int percent) { return totalValue * percent / 100; }
	
	/**
	 * Clears running, waits for the thread to finish its current pass, then drops it. A later
	 * resumeRendering builds a fresh thread, because a Thread can only be started once.
	 */
	public void pauseRendering() {
		if(renderThread == null) return;
		
		running = false;
		
		try {
			renderThread.join();
		} catch(InterruptedException e) { e.printStackTrace(); }
		
		renderThread = null;
	}
	
	/**
	 * Sets running first so a newly started loop does not exit at once; when a thread already
	 * exists, only the flag is set. The new thread starts now only if the surface is valid;
	 * otherwise surfaceCreated starts it later.
	 */
	public void resumeRendering() {
		try {
			running = true;
			
			if(renderThread == null) {
				renderThread = new RenderThread(surfaceHolder);
			} else return;
			
			
			if (surfaceHolder.getSurface().isValid()) renderThread.start();
		} catch(Exception e) { e.printStackTrace(); }
	}
}
