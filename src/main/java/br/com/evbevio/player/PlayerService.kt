/*
 * Runs a media session for playback and keeps a custom playback notification up to date. Intents
 * from notification buttons or from startPlayerService reach onStartCommand, and handleIntent
 * turns each action into a call on the media controller. The controller sends those calls through
 * the session to a MediaSessionCallback that is built with this service. The public play, pause,
 * skip, stop, rewind and forward methods drive the activity or PlayerManager and then rebuild the
 * notification. Everything reaches the screen through the presenter stored in
 * PlayerManager.playerListener, and every path posts or cancels the same notification id, 133.
 */
package br.com.evbevio.player

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.session.MediaSessionManager
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import br.com.evbevio.R
import br.com.evbevio.application.MainApplication
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.main.MainActivityPresenter

import com.squareup.picasso.Picasso

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

class PlayerService : Service() {

    /**
     * Lets PlayerManager ask for a notification rebuild. It is registered in onCreate, after the
     * session exists.
     */
    val playerManagerCallback = object : PlayerManagerCallback{
        override fun buildNotification(action: String) {
            this@PlayerService.buildNotification(action)
        }

    }

    /**
     * Handed to every binding client, so getService gives callers direct access to this instance.
     */
    private val playerBind : IBinder = PlayerBinder()

    private var mManager : MediaSessionManager? = null
    /**
     * Both stay null until onCreate runs initMediaSessions. Until then the safe calls in
     * handleIntent do nothing.
     */
    private var mSession : MediaSessionCompat? = null
    private var mController : MediaControllerCompat? = null

    companion object {

        /**
         * These strings serve two purposes: they are intent actions, and they pick the layout in
         * buildNotification. Both checks compare them ignoring case.
         */
        const val ACTION_PLAY = "action_play"
        const val ACTION_PAUSE = "action_pause"
        const val ACTION_REWIND = "action_rewind"
        const val ACTION_FORWARD = "action_forward"
        const val ACTION_NEXT = "action_next"
        const val ACTION_PREVIOUS = "action_previous"
        const val ACTION_STOP = "action_stop"
        const val ACTION_SKIP = "action_skip"
        const val ACTION_FIRST_PLAY = "action_first_play"
        const val ACTION_TOGGLE_PAUSE = "action_toggle_pause"
        const val TOGGLE_HEADSET = "toggle_headset"

    }

    override fun onBind(intent: Intent): IBinder? {
        return playerBind
    }

    override fun onCreate() {
        super.onCreate()
        initMediaSessions()
        PlayerManager.setPlayerManagerCallback(playerManagerCallback)
    }

    private fun handleIntent( intent: Intent? ) {
        // A start with no action, such as startPlayerService(), ends here and only makes sure the
        // service exists.
        if( intent == null || intent.action == null  )
            return
        val action = intent.action
        // The toggle does not use the controller. It reads PlayerManager's state directly, so
        // PLAYING leads to pause() and any other state leads to play().
        if( action.equals(ACTION_TOGGLE_PAUSE, ignoreCase = true) ){
            if(PlayerManager.getPlayerState() == PlayerManager.PlayerState.PLAYING){
                pause()
            }else{
                play()
            }
        }
        else if( action.equals(ACTION_FIRST_PLAY, ignoreCase = true) )
            // A first play uses the same controller path as an ordinary play.
            mController?.transportControls?.play()
        else if( action.equals(ACTION_PLAY, ignoreCase = true) )
            mController?.transportControls?.play()
        else if( action.equals(ACTION_PAUSE, ignoreCase = true) )
            mController?.transportControls?.pause()
        else if( action.equals(ACTION_PREVIOUS, ignoreCase = true) )
            mController?.transportControls?.skipToPrevious()
        else if( action.equals(ACTION_NEXT, ignoreCase = true) )
            mController?.transportControls?.skipToNext()
        else if( action.equals(ACTION_STOP, ignoreCase = true) )
            mController?.transportControls?.stop()
        else if( action.equals(ACTION_REWIND, ignoreCase = true) )
            mController?.transportControls?.rewind()
        else if( action.equals(ACTION_FORWARD, ignoreCase = true) )
            // An action that matches no branch, for example ACTION_SKIP, is ignored.
            mController?.transportControls?.fastForward()

    }

    private fun generateAction(intentAction : String) : PendingIntent? {
        val intent = Intent(applicationContext, PlayerService::class.java)
        intent.action = intentAction
        // All buttons share request code 1. The intent action counts toward PendingIntent
        // equality, so each button still keeps its own action.
        return PendingIntent.getService(applicationContext, 1, intent, 0)
    }

    /**
     * Fills the notification views on the calling thread with the track subtitle, the album title
     * and the button intents. It then loads the album art in the background and posts notification
     * 133 once the load finishes. PLAY shows the pause icon and the ten-second seek buttons. PAUSE
     * shows the play icon with next and previous. Any other action keeps the layout's default
     * visibility.
     */
    fun buildNotification(action: String){
        val style = NotificationCompat.InboxStyle()

        val notificationView = RemoteViews(packageName, R.layout.player_notification)
        // This is null when no listener is set. The title and the NEXT branch then skip the
        // activity.
        val presenter = PlayerManager.playerListener as MainActivityPresenter?

        //Set title
        if( PlayerManager.trackPlay != null )
            // The subtitle is set only when the track has a non-empty teachers list. Otherwise the
            // layout's default text stays.
            if( PlayerManager.trackPlay?.teachers != null )
                if( !PlayerManager.trackPlay?.teachers!!.isEmpty() )
                    notificationView.setTextViewText(R.id.subTitle, PlayerManager.trackPlay?.title)

        if( presenter != null)
            if( presenter.view != null )
                notificationView.setTextViewText(R.id.title, (presenter.view as MainActivity).album?.title)

        //Set actions
        notificationView.setOnClickPendingIntent(R.id.forward, generateAction(ACTION_NEXT))
        notificationView.setOnClickPendingIntent(R.id.reverse, generateAction(ACTION_PREVIOUS))
        notificationView.setOnClickPendingIntent(R.id.rewindTenSeconds, generateAction(ACTION_REWIND))
        notificationView.setOnClickPendingIntent(R.id.forwardTenSeconds, generateAction(ACTION_FORWARD))

        /**
         * Layout for the heads-up notification
         */
        val notificationMinimizedView = RemoteViews(packageName, R.layout.player_notification_2)

        // PLAY means audio is now running, so the main button is wired to send ACTION_PAUSE.
        if( action.equals(ACTION_PLAY, ignoreCase = true) ){
            notificationView.setImageViewResource(R.id.playOrPause, R.drawable.paused)
            notificationView.setOnClickPendingIntent(R.id.playOrPause, generateAction(ACTION_PAUSE))
            notificationView.setViewVisibility(R.id.forward, View.GONE)
            notificationView.setViewVisibility(R.id.reverse, View.GONE)
            notificationView.setViewVisibility(R.id.rewindTenSeconds, View.VISIBLE)
            notificationView.setViewVisibility(R.id.forwardTenSeconds, View.VISIBLE)

            notificationView.setOnClickPendingIntent(R.id.rewindTenSeconds, generateAction(ACTION_REWIND))
            notificationView.setOnClickPendingIntent(R.id.forwardTenSeconds, generateAction(ACTION_FORWARD))
        }
        else if( action.equals(ACTION_PAUSE, ignoreCase = true) ){
            notificationView.setImageViewResource(R.id.playOrPause, R.drawable.play)
            notificationView.setOnClickPendingIntent(R.id.playOrPause, generateAction(ACTION_PLAY))
            notificationView.setViewVisibility(R.id.forward, View.VISIBLE)
            notificationView.setViewVisibility(R.id.reverse, View.VISIBLE)
            notificationView.setViewVisibility(R.id.rewindTenSeconds, View.GONE)
            notificationView.setViewVisibility(R.id.forwardTenSeconds, View.GONE)

            notificationView.setOnClickPendingIntent(R.id.rewindTenSeconds, generateAction(ACTION_REWIND))
            notificationView.setOnClickPendingIntent(R.id.forwardTenSeconds, generateAction(ACTION_FORWARD))
        }
        else if( action.equals(ACTION_NEXT, ignoreCase = true) ){
            // NEXT also moves the activity forward. skipToNext sends ACTION_SKIP instead, so that
            // path does not advance twice.
            if( presenter != null)
                if( presenter.view != null )
                    (presenter.view as MainActivity).playNextForward()
        }
        else if( action.equals(ACTION_PREVIOUS, ignoreCase = true) ){
            if( presenter != null)
                presenter.view
        }


        // Picasso's blocking get() must run off the main thread. onComplete then builds and posts
        // the notification back on the UI thread.
        doAsync {

            notificationView.setImageViewBitmap(R.id.albumImage, Picasso.get().load((presenter?.view as MainActivity).album?.image_url).get())
            notificationMinimizedView.setImageViewBitmap(R.id.imageFull, Picasso.get().load((presenter?.view as MainActivity).album?.image_url).get())
            onComplete {

                val contentIntent = PendingIntent.getActivity(MainApplication.application,
                        0, Intent(MainApplication.application, MainActivity::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT)

                // The paused layout also goes into the standard and expanded views. The smaller
                // layout is used only for heads-up display.
                val builder = NotificationCompat.Builder(MainApplication.application, "133")
                        .setSmallIcon( R.drawable.icon_notification )
                        .setStyle(style)
                        .setCustomHeadsUpContentView(notificationMinimizedView)
                        .setCustomContentView(notificationView)
                        .setCustomBigContentView(notificationView)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSound(null)
                        .setOngoing(true)
                        .setVibrate(longArrayOf(0))

                // The notification is ongoing while playing. After a pause it becomes dismissible,
                // so the user can swipe it away.
                if (action.equals(ACTION_PAUSE, ignoreCase = true))
                    builder.setOngoing(false)

                builder.setContentIntent(contentIntent)

                val manager = this@PlayerService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Reusing id 133 replaces the previous notification instead of stacking a new one.
                // stopPlayerService cancels this same id.
                manager.notify(133, builder.build())

            }

        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleIntent(intent)
        // The action is handled before the default start mode is returned.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Routes hardware media-button broadcasts to MediaButtonIntentReceiver through a pending
     * intent. It flags the session to handle both buttons and transport controls, then creates the
     * controller that handleIntent uses.
     */
    private fun initMediaSessions() {
        val mButtonReceiverName = ComponentName( MainApplication.application, MediaButtonIntentReceiver::class.java )
        val mButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mButtonIntent.component = mButtonReceiverName
        val mediaPendingIntent = PendingIntent.getBroadcast(MainApplication.application, 0, mButtonIntent, 0)

        mSession = MediaSessionCompat( applicationContext, "EstrategiaCast", mButtonReceiverName, mediaPendingIntent )
        val mMediaSessionCallback = MediaSessionCallback(MainApplication.application, this)
        mSession?.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mSession?.setCallback(mMediaSessionCallback)
        mSession?.setActive(true)
        mSession?.setMediaButtonReceiver(mediaPendingIntent)

        // The session was assigned just above, so the token is present here.
        mController = MediaControllerCompat(applicationContext, mSession?.sessionToken!!)

    }

    ////////////////////////////////// Callbacks //////////////////////////////////////////////
    fun play(){

        // The notification is built first, then the activity is updated. Play and pause both call
        // playOrPauseFromStoppedState, and the activity decides what happens.
        buildNotification(ACTION_PLAY)

        var presenter = PlayerManager.playerListener as MainActivityPresenter?
        (presenter?.view as MainActivity?)?.playOrPauseFromStoppedState()

    }

    fun pause(){

        buildNotification(ACTION_PAUSE)

        var presenter = PlayerManager.playerListener as MainActivityPresenter?
        (presenter?.view as MainActivity?)?.playOrPauseFromStoppedState()

    }

    fun skipToNext(){

        var presenter = PlayerManager.playerListener as MainActivityPresenter?
        (presenter?.view as MainActivity?)?.playNextForward()

        // ACTION_SKIP matches no layout branch, so the buttons keep their default visibility.
        buildNotification(ACTION_SKIP)

    }

    fun skipToPrevious(){
        // The activity goes back one track before the notification is rebuilt with
        // ACTION_PREVIOUS.
        var presenter = PlayerManager.playerListener as MainActivityPresenter?
        (presenter?.view as MainActivity?)?.playBackWardsTrack()

        buildNotification(ACTION_PREVIOUS)
    }

    fun stop(){
        // PlayerManager stops playback. The rebuild with ACTION_STOP only refreshes the text and
        // the art.
        PlayerManager.stop()
        buildNotification(ACTION_STOP)
    }

    fun rewind(){
        // The seek step itself is done by PlayerManager. The notification keeps its default button
        // layout.
        PlayerManager.rewind()
        buildNotification(ACTION_REWIND)
    }

    fun forward(){
        PlayerManager.foward()
        buildNotification(ACTION_FORWARD)
    }

    ////////////////////////////////// End Callbacks //////////////////////////////////////////////

    inner class PlayerBinder : Binder(){
        /**
         * Lets a bound client call play, pause and the other methods directly.
         */
        fun getService() : PlayerService{
            return this@PlayerService
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Android calls this once all clients have unbound, and the media session is released
        // here.
        mSession?.release()
        return super.onUnbind(intent)
    }

}

/**
 * Starting without an action creates the service and its session, but handleIntent ignores the
 * start.
 */
fun startPlayerService(){
    val intentService = Intent(MainApplication.application, PlayerService::class.java)
    MainApplication.application.startService(intentService)
}

/**
 * The service handles the action in onStartCommand, as it does for the notification buttons.
 */
fun startPlayerService(action : String){
    val intentService = Intent(MainApplication.application, PlayerService::class.java)
    intentService.action = action
    MainApplication.application.startService(intentService)
}

/**
 * Stops the service and removes the playback notification posted under id 133.
 */
fun Context.stopPlayerService(){
    val intentService = Intent(this, PlayerService::class.java)
    this.stopService(intentService)

    val notiMgr = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notiMgr.cancel(133)

}
