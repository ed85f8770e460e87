/*
 * Builds the table a midlet suite uses to turn incoming requests into work. The constructor calls
 * add ten times, and each call pairs one request class with the command class that handles it.
 * Besides the activate, state, pause, resume, shutdown and background lifecycle requests, the
 * suite also answers ping and three kinds of notify-event request.
 */
package com.ibm.ive.midp.ams.midlet.commands;

import com.ibm.ive.midp.ams.client.commands.NotifyEventCommand;
import com.ibm.ive.midp.ams.client.commands.NotifyMidletSuiteInstallerEventCommand;
import com.ibm.ive.midp.ams.client.commands.NotifyMidletSuiteLauncherEventCommand;
import com.ibm.ive.midp.ams.client.requests.NotifyEventRequest;
import com.ibm.ive.midp.ams.client.requests.NotifyMidletSuiteInstallerEventRequest;
import com.ibm.ive.midp.ams.client.requests.NotifyMidletSuiteLauncherEventRequest;
import com.ibm.ive.midp.ams.core.CommandFactory;
import com.ibm.ive.midp.ams.midlet.requests.ActivateMidletRequest;
import com.ibm.ive.midp.ams.midlet.requests.GetMidletStateRequest;
import com.ibm.ive.midp.ams.midlet.requests.PauseMidletRequest;
import com.ibm.ive.midp.ams.midlet.requests.ResumeMidletRequest;
import com.ibm.ive.midp.ams.midlet.requests.ShutdownMidletRequest;
import com.ibm.ive.midp.ams.midlet.requests.ToBackgroundRequest;
import com.ibm.ive.midp.ams.server.commands.PingCommand;
import com.ibm.ive.midp.ams.server.requests.PingRequest;

/**
 * Maps the requests a midlet suite handles to their commands.
 */
public class MidletSuiteCommandFactory extends CommandFactory
{
	/**
	 * Every pairing is made here when the factory is built. Handling a new request type in the
	 * suite means adding one more line that names both the request class and its command class.
	 */
	public MidletSuiteCommandFactory()
	{
		add( ActivateMidletRequest.class, ActivateMidletCommand.class );
		// The ping command and the notify-event commands below come from the server and client
		// command packages, not from this package.
		add( PingRequest.class, PingCommand.class );
		add( ShutdownMidletRequest.class, ShutdownMidletCommand.class );
		add( NotifyEventRequest.class, NotifyEventCommand.class );
		add( NotifyMidletSuiteInstallerEventRequest.class, NotifyMidletSuiteInstallerEventCommand.class );
		add( NotifyMidletSuiteLauncherEventRequest.class, NotifyMidletSuiteLauncherEventCommand.class );
		add( GetMidletStateRequest.class, GetMidletStateCommand.class );
		add( PauseMidletRequest.class, PauseMidletCommand.class );
		add( ResumeMidletRequest.class, ResumeMidletCommand.class );
		add( ToBackgroundRequest.class, ToBackgroundCommand.class );
	}
}
