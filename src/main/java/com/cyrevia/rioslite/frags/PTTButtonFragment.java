/*
 * Push-to-talk button fragment. A touch listener on the PTT image button starts and stops
 * transmission through requestPtt. handleMessage recolours the button and status line in response
 * to numbered messages: dark grey with no active group, white when idle, green while a stream is
 * not empty, red while transmitting or recording. AppSettings.getPttMode chooses between toggle
 * mode (greater than 0), where each press flips the transmitting flag, and momentary mode (0),
 * where a press starts transmission and a release stops it. Views are looked up in onCreateView,
 * and setupViews, called from onActivityCreated, wires the PTT and log buttons afterwards.
 */
package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.AppSettings;
import app.settings.NetEntry;
import app.settings.Network2;
import app.log.AppLog;
import app.garteren.RiosSiteClient;

import com.cyrevia.sound.AudioStreamReceiver;
import com.cyrevia.sound.SoundEngine;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.SiteViewBaseActivity;

public class PTTButtonFragment extends BaseFragment
{
    /**
     * Set to the site's active group when a press starts transmitting, and cleared to null when a
     * transmission is stopped from the button.
     */
    protected NetEntry pttTarget;
    View rootView;
    private ImageView hangupButton;
    private ImageButton txLogButton;
    TextView statusText;
    private final String tag="_PTT_FRAG";
    /**
     * The toggle branch of the touch listener and a PTT stop message clear this. Momentary mode
     * sets it on press and leaves it set.
     */
    Boolean transmitting = Boolean.FALSE;
    Boolean latched = Boolean.FALSE;

    /**
     * Called only from a long press on the hangup button. Does nothing without a logon site;
     * otherwise shows a status message and resets the channel controller.
     */
    private void hangUp()
    {
        if(getLogonSite()==null)
            return;

        getLogonSite().sendStatusMessage("Hanging up ...");
        getLogonSite().channelController.onReset();
    }

    @Override
    public void handleMessage(Message action)
    {
        // The base class processes the message first; the switch then only adjusts this fragment's
        // views.
        super.handleMessage(action);

        switch(action.what)
        {
            // Returns before anything is touched if setupViews has not yet found the button. The
            // colour then depends only on whether the client has an active group.
            case 2:
                if(pttButton==null)
                {
                    return;
                }

                RiosSiteClient client = RiosSiteClient.getInstance();
                if(client==null)
                    break;

                if(client.getActiveGroup()!=null)
                {
                    if(pttButton!=null)
                        pttButton.setBackgroundColor(Color.WHITE);
                }

                else
                {
                    if(pttButton!=null)
                        pttButton.setBackgroundColor(Color.DKGRAY);
                }

                break;

            case 10:
                // obj must be an AudioStreamReceiver.Stream. The status line is updated even when
                // the button is missing, because showSiteStats runs before the null check.
                AudioStreamReceiver.Stream stream = (AudioStreamReceiver.Stream) action.obj;
                showSiteStats(stream);

                if(pttButton==null)
                {
                    return;
                }

                // ST_EMPTY shows white, every other state green.
                if((stream.getState()== AudioStreamReceiver.ST_EMPTY))
                    pttButton.setBackgroundColor(Color.WHITE);
                else
                    pttButton.setBackgroundColor(Color.GREEN);

                break;

            // A forced stop: it also clears the flag, so in toggle mode the next press starts a
            // new transmission instead of stopping.
            case 15:
                requestPtt(false,0);
                transmitting = false;
                break;

            case 63:
              // obj must be a Boolean: true shows red and "AUDIO RECORDING ON", false shows white
              // and "AUDIO RECORDING OFF".
              Boolean state  = (Boolean) action.obj;
              if(state)
              {
                  pttButton.setBackgroundColor(Color.RED);
                  setStatusText("AUDIO RECORDING ON");
              }

              else
              {
                  pttButton.setBackgroundColor(Color.WHITE);
                  setStatusText("AUDIO RECORDING OFF");
              }

                break;

            case 60:
                client = RiosSiteClient.getInstance();
                if(client == null)
                    break;
                // obj must be a Boolean. true marks the start of a transmission; false tears down
                // the client's pending UI messages, delayed PTT-down and transmit timer before
                // resetting the view.
                boolean isStart = (Boolean) action.obj;
                if(isStart)
                {
                    if(pttButton!=null)
                        pttButton.setBackgroundColor(Color.RED);

                    Network2 targ = client.channelController.getSelectedChannel();
                    // The chat destination is shown only with VoIP enabled. Otherwise the active
                    // group is shown when there is one.
                    if ((targ != null) && client.isVoipEnabled())
                        setStatusText(String.format("PTT Dest: %s", targ.toString()));
                    else if (client.getActiveGroup() != null) // Send destination to Status bar
                        setStatusText(String.format("PTT Dest: %s", client.getActiveGroup().toString()));

                }
                else
                {
                    client.clearUiMessages();
                    client.clearDelayedPttDown();
                    client.clearTransmitTimer();
                    transmitting = false;

                    if(pttButton!=null)
                        pttButton.setBackgroundColor(Color.WHITE);
                    setStatusText("");
                }

                AppLog.info("TOUCH_PTT",String.format("Received PTT state command: %s" ,isStart?"ACTIVE":"InActive"));
                break;
            case 68:
                Network2 d = (Network2) action.obj;

                break;
        }
    }

    // ----------------------------------------------------------------------
    //	requestPtt
    // ----------------------------------------------------------------------
    public boolean requestPtt(boolean isActive, int delayTime)
    {
        // Returns false when there is no current site, which the touch listener treats as a
        // refusal and so leaves the button unchanged. With VoIP enabled, or when the logon site
        // has a port, it uses transmitPtt; with no port it falls back to tryTransmit. The result
        // of whichever call runs is returned. Every caller in this fragment passes a delay of 0.
        RiosSiteClient client  = currentSite();
        if(client == null)
            return false;

        boolean res = true;


        if(client.isVoipEnabled())
        {
            res = getLogonSite().transmitPtt(isActive,delayTime);
        }

        else
        {
            if (getLogonSite().getPort() == null)
            {
                res = getLogonSite().tryTransmit(isActive,delayTime);
            }

            else
                res = getLogonSite().transmitPtt(isActive,delayTime);
        }

        return res;
    }

    /**
     * Null until setupViews runs, which is why the handlers check it before recolouring.
     */
    ImageButton pttButton =null;
    /**
     * Must run after onCreateView, because it reads rootView and txLogButton. The button starts
     * dark grey, and onResume later turns it white.
     */
    protected void setupViews()
    {
        pttButton = ((ImageButton) rootView.findViewById(R.id.imgPTTButton));
        if(pttButton!=null)
        {
            pttButton.setBackgroundColor(Color.DKGRAY);
            pttButton.setOnTouchListener(touchListener);
        }

        // The cast assumes the hosting activity is a SiteViewBaseActivity.
        txLogButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((SiteViewBaseActivity) getActivity()).openInstantRecall();
            }
        });

        setStatusText("");
   }

    /**
     * Only the playing and empty states change the text: playing fills the line with receive info
     * when the line is blank, so an existing destination or status text is not overwritten; empty
     * clears it.
     */
    protected void showSiteStats(AudioStreamReceiver.Stream stream)
    {
        if(statusText==null)
        {
            return;
        }

        if(stream.outputChannel!=null)
            stream.describe();

        if(stream.getState() == AudioStreamReceiver.ST_PLAYING)
        {
            if(statusText.getText().length()==0)
                statusText.setText(stream.getRxInfo());
        }

        else if(stream.getState()== AudioStreamReceiver.ST_EMPTY)
        {
            statusText.setText("");
        }

        return;
    }


    View.OnTouchListener touchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Without a logon site the event is not consumed. In headset mode with the headset
            // setting on, it is consumed and ignored.
            if(getLogonSite()==null)
                return false;
            // If we are in headset mode, ignore.
            if (SoundEngine.getInstance().isHeadsetMode() && AppSettings.getHeadsetDisablesTouchPtt() )
            {
                return true;
            }

//          Touchscreen PTT Support

            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    AppLog.info("TOUCH_PTT",String.format("Touchscreen PTT DOWN"));

                    // Toggle mode acts only on presses. Its release events fall through to the
                    // final return false.
                    if( AppSettings.getPttMode() > 0 )
                    {
                        // PTT Toggle Support
                        if( !transmitting )
                        {
                            // Get the currently-selected talkgroup
                            pttTarget = getLogonSite().getActiveGroup();

                            // Start Transmission
                            if( !requestPtt( true , 0 ) )
                                return true;

                            // change the button appearance
                            pttButton.setBackgroundColor(Color.RED);
                            transmitting = true;
                            pttButton.setPressed( true );
                            onTransmitStarted();

                            // Change status items
                            setStatusText("**! TRANSMIT ON !**");
                        }
                        else // Transmitting - STOP
                        {
                            // Stop transmission
                            requestPtt(false,0);

                            // Unset the target
                            pttTarget = null;

                            // change the button appearance
                            pttButton.setBackgroundColor(Color.WHITE);
                            transmitting = false;
                            // Unset Pressed styling
                            pttButton.setPressed( false );

                            // Change status items
                            setStatusText("IDLE");
                        }  //Stop transmitting
                    }
                    // Touchscreen PTT Support
                    else if ( AppSettings.getPttMode() == 0 )
                    {
                        RiosSiteClient logonSite = getLogonSite();

                        if(requestPtt(true, 0))
                        {
                            // Get the currently-selected talkgroup
                            pttTarget = logonSite.getActiveGroup();
                            // change the button appearance
                            pttButton.setBackgroundColor(Color.RED);
                            transmitting = true;
                            pttButton.setPressed( true );

                            // Change status items
                            setStatusText("**! TRANSMIT ON !**");
                        }
                    }
                    return true;

                // Cancel and outside events are handled like a release, so a finger sliding off
                // the button still ends momentary transmission.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    AppLog.info("TOUCH_PTT",String.format("Touchscreen PTT UP"));
                    if( AppSettings.getPttMode() == 0 )
                    {
                        // If the stop request is refused, the button stays red and pressed. The
                        // event is consumed in momentary mode either way.
                        if(requestPtt(false, 0) )
                        {
                            //Clear the target
                            pttTarget = null;

                            //change the button appearance
                            pttButton.setBackgroundColor(Color.WHITE);
                            setStatusText("IDLE");

                            pttButton.setPressed(false);
                        }
                        return true;
                    }
                    break;
            }

            return false;
        }
    };

    private void onTransmitStarted() {

    }

    /**
     * Safe to call before onCreateView; it is a no-op until the button exists.
     */
    public void setHangupVisible(boolean isVisible)
    {
        if(hangupButton!=null)
            hangupButton.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    public void setTxLogVisible(boolean isVisible)
    {
        if(txLogButton!=null)
            txLogButton.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    protected void setStatusText(String str)
    {
        if(statusText!=null)
            statusText.setText(str);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_ptt_button, container, false);
        hangupButton = (ImageButton) rootView.findViewById(R.id.btn_hangup_channel);
        // Hangup reacts to a long press only; a short tap does nothing.
        hangupButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                hangUp();
                return true;
            }

        });

        // Both extra buttons start hidden until setHangupVisible or setTxLogVisible shows them.
        hangupButton.setVisibility(View.GONE);

        txLogButton = (ImageButton) rootView.findViewById(R.id.btn_show_txlog);
        txLogButton.setVisibility(View.GONE);

        statusText = (TextView) rootView.findViewById(R.id.site_stats_line);

        // siteActivity is notified only after the fragment's views have been looked up.
        siteActivity.onFragmentAttached(this);

        return rootView;
    }

    @Override
    public void refresh()
    {

    }

    @Override
    public void onResume()
    {
        // Resets the button to white on every resume, overriding the dark grey set in setupViews.
        super.onResume();
        if(pttButton!=null)
            pttButton.setBackgroundColor(Color.WHITE);
    }

    public void setStatusVisible(boolean b)
    {
        if(statusText!=null)
            statusText.setVisibility(b?View.VISIBLE:View.GONE);
    }


}
