package com.obvivio.data.oda.ereport.helper;

import com.obvivio.data.oda.ereport.nls.Messages;

import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.util.logging.Logger;

/**
 * Runs the query execution on a separate thread and waits for its result set.
 * 
 */
public abstract class AbstractResultProcessor
{
	private AbstractQuery query;
	private AbstractResultSet resultSet;
	protected final int DEFAULT_RESULTS_QUEUE_SIZE = 5000;
	/**
	 * Milliseconds between checks in execute(); a notify from setResultSet or setGeneratedError
	 * ends the wait sooner.
	 */
	private final long DEFAULT_ERROR_WAIT_TIME = 1000;
	private OdaException generatedError;
	
	
	/**
	 * Default Constructor
	 * @param query the query to execute
	 */
	public AbstractResultProcessor( AbstractQuery query )
	{
		this.query = query;
	}
	
	
	/**
	 * @return the query
	 */
	public AbstractQuery getQuery()
	{
		return query;
	}
	
	public abstract void doExecute( ) throws OdaException;
	
	/**
	 * @return the resultSet
	 */
	public AbstractResultSet getResultSet( )
	{
		return resultSet;
	}

	/**
	 * @param resultSet the resultSet to set
	 */
	public void setResultSet( AbstractResultSet resultSet )
	{
		// Assigned before notify so the woken execute loop finds it set; if no thread is waiting
		// yet, the loop picks it up at its next timed check.
		this.resultSet = resultSet;
		synchronized (this)
		{
			this.notify( );
		}
	}

	/**
	 * @return the exception
	 */
	public OdaException getGeneratedError( )
	{
		return generatedError;
	}

	/**
	 * @param be the exception to set
	 */
	public void setGeneratedError( OdaException be )
	{
		this.generatedError = be;
		synchronized (this)
		{
			this.notify( );
		}
	}

	/**
	 * @return the result set produced by {@link #doExecute()}
	 * @throws OdaException 
	 */
	public AbstractResultSet execute( ) throws OdaException
	{
		return execute( DEFAULT_ERROR_WAIT_TIME );
	}

	/**
	 * @param waitTime milliseconds to wait between checks for a result
	 * @return the result set produced by {@link #doExecute()}
	 * @throws OdaException 
	 */
	public AbstractResultSet execute( final long waitTime ) throws OdaException
	{
		// Run doExecute on its own thread
		Runnable generatorRunner = new Runnable( ) {
			public void run( )
			{
				try
				{
					// Must publish its outcome through setResultSet or setGeneratedError;
					// returning without either makes execute throw. Unchecked exceptions are not
					// caught here and end the thread.
					doExecute( );
				}
				catch ( OdaException e )
				{
					setGeneratedError( e );
				}
			}
		};

		Thread generatorThread = new Thread( generatorRunner );
		generatorThread.start( );
		
		try
		{
			do
			{
				synchronized ( this )
				{
					// A waitTime of 0 waits with no timeout until notified; a negative one throws
					// IllegalArgumentException.
					this.wait( waitTime );
				}
	
				// The error is checked before the result, so it wins when both are set.
				if ( getGeneratedError( ) != null )
				{
					throw getGeneratedError( );
				}
	
				if ( getResultSet( ) != null )
				{
					// Returns as soon as a result set is published, even while doExecute is still
					// running on the worker thread.
					return getResultSet( );
				}
			} 
			while ( generatorThread.isAlive( ) );
	
			// Rechecks after the worker ended, for an outcome published after the last wait
			// returned.
			if ( getGeneratedError( ) != null )
			{
				throw getGeneratedError( );
			}
	
			if ( getResultSet( ) != null )
			{
				return getResultSet( );
			}
			else
			{
				throw new OdaException( Messages.abstractResultProcessor_executeError );
			}
		}
		catch ( InterruptedException e1 )
		{
			// Stops the worker at its next queued row, and keeps the caller's interrupt status.
			generatorThread.interrupt( );
			Thread.currentThread( ).interrupt( );
			throw new OdaExceptionEx(Messages.abstractResultProcessor_executeError, e1 );
		}
	}
	
	/**
	 * @return the logger of the query
	 */
	public Logger getLogger()
	{
		return query.getLogger();
	}
}
