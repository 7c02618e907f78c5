/*
 * Turns a command string into a QueryModel and runs it against the report server. prepare trims
 * the text, clears any earlier metadata, result set and parameters, and parses the text into a new
 * model. executeQuery asks a DataExtractor built on the connection's ServerController for the
 * report data stream and hands it to ResultProcessor, whose result set it stores and returns.
 * Column metadata comes from the model, so prepare must run before getMetaData.
 */
package com.obvivio.data.oda.ereport;

import com.obvivio.data.oda.ereport.helper.AbstractQuery;
import com.obvivio.data.oda.ereport.helper.OdaExceptionEx;
import com.obvivio.data.oda.ereport.idapi.DataExtractor;
import com.obvivio.data.oda.ereport.idapi.ServerController;
import com.obvivio.data.oda.ereport.nls.Messages;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Implementation class of IQuery that processes the query string
 * and runs the report request to retrieve the data. This class
 * creates a ResultProcessor for executeQuery and returns the ResultSet
 * to the caller.
 */

public class Query extends AbstractQuery implements IQuery
{
	/**
	 * Rebuilt on every prepare; null until then.
	 */
	private QueryModel model;
    
    /**
     * Constructor
     */
    public Query( Connection connection )
    {
        super( connection );
    }
    
    @Override
    public void prepare( String queryText ) throws OdaException
    {
    	getLogger().fine( Messages.bind( "Query#prepare( {0} )", queryText ) );
        setPrepared( false );
        setMetaData( null );
        setResultSet( null );
    	setParameterMetaData( null );
        setParametersMap( null );
        // The text is trimmed before parsing; a null queryText throws NullPointerException here.
        setCommandString(queryText.trim());
        
        // A parse error throws before setPrepared(true), leaving the query unprepared.
        model = new QueryModel(getCommandString(), this);

        setPrepared( true );
    }

    @Override
    public IResultSet executeQuery() throws OdaException
    {
    	getLogger().finest( "Query#executeQuery" );

    	// Returns null rather than throwing when prepare has not completed.
    	if (!isPrepared())
    	{
    		return null;
    	}

    	if (getCommandString() == null)
    	{
    		return null;
    	}
    	
    	Connection conn = ((Connection)getConnection());
        ServerController serverController = conn.getServerController();
        
        // Uses whatever controller the connection holds at call time.
        DataExtractor extractor = new DataExtractor(serverController);
        InputStream dataStream = extractor.getReportDataStream(this.model);
        try
        {
        	// available() is used only for the logged size; an IOException here closes the stream
        	// and is rethrown wrapped.
        	int streamSize = dataStream.available();
        	getLogger().fine(Messages.bind("Data Stream Size: {0}", Integer.valueOf(streamSize)));
        }
        catch (IOException ex)
        {
        	getLogger().warning("Could not get Data Stream Size");
        	getLogger().severe(ex);
        	try
        	{
        		dataStream.close();
        	}
        	catch (IOException closeEx)
        	{
        		getLogger().severe(closeEx);
        	}
        	throw new OdaExceptionEx(ex);
        }
        
        // ResultProcessor consumes the stream, and its result set is stored so getResultSet
        // returns it.
        ResultProcessor processor = new ResultProcessor(this, dataStream);
        this.setResultSet(processor.execute());
        
    	return this.getResultSet();
    }

    @Override
    public IResultSetMetaData getMetaData() throws OdaException
    {
    	getLogger().finest( "Query#getMetaData" );
    	
        // Calling this before prepare throws NullPointerException because model is still null.
        return this.model.getMetaData();
    }

	public QueryModel getQueryModel() 
	{
		return model;
	}
	
	private static void saveToFile(InputStream data, String fileName)
	{
		try
		{
			int size = data.available();
			final byte[] buffer = new byte[size > 0 ? size : 1024];
			OutputStream out = new FileOutputStream(fileName);
			
			int cnt = 0;
			while ((cnt = data.read(buffer)) > 0)
			{
				out.write(buffer, 0, cnt);
			}
			out.close();
			//reset the stream to save it for later use
			data.reset();
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
}
