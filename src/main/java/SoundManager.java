import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays sound resources through a single reusable Player.
 */
public final class SoundManager 
	implements Runnable, PlayerListener 
{
	/**
	 * The last source loaded into the player.
	 */
	private String loadedSource = "";
	
	/**
	 * The last mime type loaded into the player.
	 */
	private String loadedMimeType = "";
	
	/**
	 * The current source file name (including path) for the sound to play.
	 */
	private String source = "";
	
	/**
	 * The current mime type for the source.
	 */
	private String mimeType = "audio/x-wav";
	
	/**
	 * When true, the SoundManager is in prefetch only mode.
	 */
	private boolean prefetchOnly = false;
	
	/**
	 * When true, the Java garbage collection is called each time the 
	 * SoundManager deallocates an existing Player.
	 */
	private boolean collectGarbage = true;
	
	/**
	 * The Player that will play the sound.
	 */
	private Player player = null;
	
	/**
	 * The thread that plays the sound.
	 */
	private Thread playThread = null;
	
	/**
	 * A 0 - 100 value indicating the Player volume.
	 */
	private int volumeLevel = 50;
	
	/**
	 * When true, volumeLevel is used to set the volume of the player.
	 */
	private boolean volumeEnabled = true;
	
	/**
	 * The number of times the sound should loop. Default 1.
	 */
	private int loopCount = 1;
	
	/**
	 * When <code>true</code>, PlayerListener events are received and logged
	 */
	private boolean listenPlayerEvents = false;
	
	/**
	* When <code>true</code>, player creation and player events are 
	* recorded to the log string.
	*/
	private boolean logging = false;
	
	/**
	* An optional log of play information.
	*/
	private String log = "";
	
	/**
	* The reference time used for the timestamps in the log.
	*/
	private long startTime = 0;
	
	/**
	 * Play the sound at the specified resource.
	 * 
	 * @param sourceFile The resource file to play.
	 * @param sourceType The mime-type of the sound.
	 * 
	 * @return <code>true</code> If the play thread was started, 
	 * <code>false</code> if the mime-type is not supported by the device.
	 * 
	 * @see #findSupportedMimeType(String mimeType)
	 */
	public final boolean play(String sourceFile, String sourceType)
	{
		// Plays once; startPlayback only passes loop counts of 0 or 1 through unchanged.
		return startPlayback(sourceFile, sourceType, 1);
	}
	
	/**
	 * Prefetch the sound at the specified resource.
	 * 
	 * @param sourceFile The resource file to prefetch.
	 * @param sourceType The mime-type of the sound.
	 * 
	 * @return <code>true</code> If the sound is now prefetching, 
	 * <code>false</code> if the mime-type is not supported by the device. 
	*/
	public final synchronized boolean prefetch(String sourceFile, String sourceType)
	{
		// run is synchronized on the same monitor, so the new thread reads this flag only after
		// startPlayback returns. run clears the flag.
		prefetchOnly = true;
		return startPlayback(sourceFile, sourceType, 1);
	}// end prefetch(String, String)
	
	/**
	 * Start playback of a sound file.
	 * @param sourceFile The resource to play.
	 * @param sourceType The mime type of the sound.
	 * @param loops The number of times to loop the sound.
	 * 
	 * @return <code>true</code> If the play thread was started, 
	 * <code>false</code> if the mime-type is not supported by the device. 
	 */
	private synchronized boolean startPlayback(String sourceFile, 
								  String sourceType,
								  int loops) 
	{
		String autoMimeType = null;
		if ((autoMimeType = findSupportedMimeType(sourceType)) != null)
		{
			source = sourceFile;
			mimeType = autoMimeType;
			loopCount = loops;
			
			// Kill any existing (non matching) player
			killPlayer(false);
			
			// killPlayer(false) keeps the player if it already holds this source, so run can
			// replay it without creating a new one. Each call starts its own thread, and the
			// synchronized run serializes them.
			playThread = new Thread(this);
			playThread.start();// invokes run
			return true;
		}
		else
		{
			System.out.println("Unsupported mime-type: " + sourceType);
			return false;
		}
	}

	/**
	 * Set the properties of the internal player to match the current state.
	 */
	public final synchronized void run()
	{
		try 
		{
			// If only prefetching then make sure the sound data
			// is in the player for next time
			if (prefetchOnly)
			{
				// If already loaded then leave well enough alone
				if (!source.equals(loadedSource))
				{
					// Volume is set between realize and prefetch, while the player is realized but
					// not yet started.
					createPlayer();
					player.realize();
					// Set volume before prefetch
					if (volumeEnabled && volumeLevel != 100)
					{
						System.out.println("Setting Volume to " + volumeLevel);
						try
						{
							// VolumeControl levels run from 0 to 100. If no control is available,
							// the failure is only logged and prefetching continues.
							VolumeControl volumeControl = ((VolumeControl)player.getControl(
												"javax.microedition.media"
												+ ".control.VolumeControl"));
							volumeControl.setLevel(volumeLevel);
						}
						catch(Exception e)
						{
							System.out.println("Unable to set volume: " 
													+ e.toString());
						}
					}
			
					player.prefetch();
				}
				// Cleared so the next call on this source starts playback rather than prefetching
				// again.
				prefetchOnly = false;
				return;
			}
			
			// Play if already loaded
			if (source.equals(loadedSource))
			{
				// Set volume
				if (volumeEnabled && volumeLevel != 100)
				{
					System.out.println("Setting Volume to " + volumeLevel);
					try
					{
						VolumeControl volumeControl = ((VolumeControl)player.getControl(
												"javax.microedition.media"
												+ ".control.VolumeControl"));
						volumeControl.setLevel(volumeLevel);
					}
					catch(Exception e)
					{
						System.out.println("Unable to set volume: " 
												+ e.toString());
					}
				}

				// Rewind MIDI before replaying it
				if (loadedMimeType.equals("audio/midi") 
						|| loadedMimeType.equals("audio/mid"))
				{
					try{
						// A negative media time is clipped to zero, so this rewinds to the start.
						// Any failure is ignored and start still runs.
						player.setMediaTime(-1);// Reset the media time.
					}
					catch(Exception e)
					{
					}
				}
				player.start();
				return;
			}
							
			createPlayer();
			player.realize();// OK if already realized.
				
			// Set volume before starting
			if (volumeEnabled && volumeLevel != 100)
			{
				System.out.println("Setting Volume to " + volumeLevel);
				try
				{
					VolumeControl volumeControl = ((VolumeControl)player.getControl(
											"javax.microedition.media"
											+ ".control.VolumeControl"));
					volumeControl.setLevel(volumeLevel);
				}
				catch(Exception e)
				{
					System.out.println("Unable to set volume: " 
											+ e.toString());
				}
			}
			player.start();// plays and prefetches.
			return;
		} 
		catch (Exception e) 
		{
			System.out.println("SoundManager.run(): " + e.toString());
			// Kill, and forget the source so that it loads again
			killPlayer(true);
			return;
		} 
	}// end run()

	/**
	 * Creates the player.
	 */
	private void createPlayer() 
	{
		try 
		{
			// Handle logging
			if (logging)
			{
				log += "-- createPlayer --" + "\n";
				log += source + "\n";
				log += mimeType + "\n";
				log += "--------------------" + "\n";
			}
			
			player = Manager.createPlayer(
								this.getClass().getResourceAsStream(this.source),
								mimeType);
			
			if (listenPlayerEvents)
				player.addPlayerListener(this);
				
			// setLoopCount rejects 0, and 1 is the player's default, so both are skipped.
			if (loopCount != 0 && loopCount != 1) 
				player.setLoopCount(loopCount);
			
			// These are recorded only after the player is built, so run decides between replay and
			// recreate correctly.
			loadedSource = source;
			loadedMimeType = mimeType;
			return;
		} 
		catch (Exception e) 
		{
			// After a failure, player is null or closed, so run's realize call throws and run's
			// handler resets the state.
			System.out.println("SoundManager.createPlayer(): " + e.toString());
			// Kill
			if (player != null)
			{
				try 
				{ 
					player.stop(); 
				} 
				catch (MediaException dontCare) {}
				
				player.deallocate();
				player.close();
				player = null;

				// Collect some garbage
				if (collectGarbage)
					System.gc();
			}
			return;
		} 
	}// end createPlayer()

	/**
	 * Deallocate the player.
	 * 
	 * @param forceKill When <code>false</code>, the player will not be 
	 * deallocated if its source equals the SoundManager source.
	 */
	private void killPlayer(boolean forceKill) 
	{
		try 
		{
			if (player == null)
				return;
			
			// Keep the player if it already holds the current source
			if (source.equals(loadedSource) && !forceKill)
				return;
			
			// A failed stop is ignored so deallocate and close still release the player.
			try 
			{ 
				player.stop(); 
			} 
			catch (MediaException dontCare) {}
			
			// Release resources
			player.deallocate();
			player.close();
			player = null;
			// With these cleared, the next call for any source creates a new player.
			loadedSource = "";
			loadedMimeType = "";
		
			// Collect some garbage
			if (collectGarbage)
				System.gc();
		} 
		catch ( Exception e) 
		{
			System.out.println("SoundManager.killPlayer(): " + e.toString());
		}
		return;
	}// end killPlayer()

	/**
	 * Uses a series of string comparisons to find a mime type 
	 * supported by this device.
	 * 
	 * <pre>
	 * Checks in this order
	 *    mime-type exact match
	 *    audio/mp3
	 *    audio/mpeg3
	 *    audio/x-mpeg
	 *    audio/wav
	 *    audio/mid
	 *    audio/x-midi
	 *    audio/mmf
	 *    audio/x-mmf
	 * 
	 * </pre>
	 * 
	 * @param mimeType The mime type of the file to find.
	 * @return The supported mime type if available, null if none found.
	 */
	private static String findSupportedMimeType(String mimeType) 
	{
		// A null mimeType throws here. Passing null to getSupportedContentTypes lists types for
		// all protocols.
		mimeType = mimeType.toLowerCase().trim();
		// Grab the supported types
		String[] supportedTypes = Manager.getSupportedContentTypes(null);
		
		// Find an exact match
		for (int i = 0; i < supportedTypes.length; i++)
		{
			if (mimeType.equals(supportedTypes[i]))
			{
				return supportedTypes[i];
			}
		}
		
		// Find a equivalent
		for (int i = 0; i < supportedTypes.length; i++)
		{
			// When several aliases are supported, the first one in Manager's list wins, not the
			// order given above.
			if (mimeType.equals("audio/mpeg"))
			{
				if (supportedTypes[i].equals("audio/mp3") 
						|| supportedTypes[i].equals("audio/mpeg3" )
						|| supportedTypes[i].equals("audio/x-mpeg"))
					return supportedTypes[i];
			}
			else if (mimeType.equals("audio/x-wav"))
			{
				if (supportedTypes[i].equals("audio/wav"))
					return supportedTypes[i];
			}
			else if (mimeType.equals("audio/midi"))
			{
				if (supportedTypes[i].equals("audio/mid") 
						|| supportedTypes[i].equals("audio/x-midi"))
					return supportedTypes[i];
			}
			else if (mimeType.equals("audio/x-smaf"))
			{	
				if (supportedTypes[i].equals("audio/mmf") 
						|| supportedTypes[i].equals("audio/x-mmf")
						|| supportedTypes[i].equals("application/x-smaf")
						|| supportedTypes[i].equals("application/x-smaf-audio")
						|| supportedTypes[i].equals("application/vnd.smaf"))
					return supportedTypes[i];
			}
			else if (mimeType.equals("application/x-smaf-audio")
					|| mimeType.equals("application/x-smaf-phrase"))
			{	
				if (supportedTypes[i].equals("audio/mmf") 
						|| supportedTypes[i].equals("audio/x-mmf")
						|| supportedTypes[i].equals("audio/x-smaf"))
					return supportedTypes[i];
			}
		}
		
		// Sorry
		return null;
	}

	/**
	* Called when the state of PlayerListeners changes. When logging is 
	* <code>true</code>, this method adds the message and time state 
	* to the log.
	*
	* @param player - the current player
	* @param message - string message
	* @param data - message object
	*/
	public final void playerUpdate(Player player, String message, Object data)
	{
		if (logging)
		{
			log += message + " @ "  
						+ (System.currentTimeMillis() - startTime) + "ms\n";
		}
	
		// Printed for every event regardless of logging. Events arrive only if listenPlayerEvents
		// was true when the player was created.
		System.out.println("SoundManager.currentState = " + message);

	}

} // end SoundManager
