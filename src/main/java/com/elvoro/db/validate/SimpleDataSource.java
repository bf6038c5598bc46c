/*
 * Hands out JDBC connections from DriverManager, using a URL, username and password read from a
 * Properties object. Building an instance reads the required keys, throwing IllegalStateException
 * when one is absent, and registers each listed driver class with DriverManager before any
 * connection is requested. The no-argument newInstance loads those Properties from a file named by
 * a system property; the other newInstance takes them directly. Login timeout and log writer pass
 * straight through to DriverManager's JVM-wide settings. A nested JNDI ObjectFactory returns one
 * statically stored DataSource for References that name this class, and main runs a sample query.
 */
package com.elvoro.db.validate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

public class SimpleDataSource implements DataSource {
    /**
     * System property holding the path of the properties file read by the no-argument newInstance.
     */
    private static final String PROP_FILE = "aws.test.driver.propertyFile";

    //required
    private static final String P_URL = "datasource.url";
    /**
     * Whitespace-separated list of driver class names, each loaded and registered in the
     * constructor.
     */
    private static final String P_DRIVERS = "datasource.drivers";
    private static final String P_USER = "datasource.username";

    //optional
    private static final String P_PASS = "datasource.password";

    /**
     * Set only by the properties constructor; the private no-argument constructor leaves all four
     * null.
     */
    private String driverClassNames;
    private String url;
    private String username;
    private String password;

    private static String getOptionalProperty( Properties props, String name )
    {
        return props.getProperty( name );
    }

    private static String getProperty( Properties props, String name )
    {
        String p = props.getProperty( name );
        if( p == null )
        {
            throw new IllegalStateException( "missing property '"+ name + "'" );
        }
        return p;
    }
            
    private SimpleDataSource() {}

    private SimpleDataSource( Properties props )
    {
         driverClassNames = getProperty(props, P_DRIVERS);
         url = getProperty(props, P_URL);
         username = getProperty(props, P_USER);
         // May be null; it is passed unchanged to DriverManager.getConnection.
         password = getOptionalProperty(props, P_PASS);

         // Default tokenizer delimiters are space, tab, newline, carriage return and form feed, so
         // "a.Driver b.Driver" registers two drivers in that order, while a blank value registers
         // none.
         StringTokenizer st = new StringTokenizer(driverClassNames);
         while (st.hasMoreTokens())
         {
             String cname = st.nextToken();
             // Any of the four failures below aborts construction, but drivers registered on
             // earlier tokens stay registered.
             Exception ee = null;
             try
             {
                 Driver driver = (Driver) Class.forName(cname).newInstance();
                 DriverManager.registerDriver(driver);
             }

             catch (ClassNotFoundException e)
             {
                 ee = e;
             }
             catch (InstantiationException e)
             {
                 ee = e;
             }
             catch (IllegalAccessException e)
             {
                 ee = e;
             }
             catch (SQLException e)
             {
                 ee = e;
             }

             if (ee != null)
             {
                 // The message names the failing class, and the original exception is kept as the
                 // cause for stack traces.
                 IllegalStateException ex = new IllegalStateException("error loading and registering driver '" + cname + "': " + ee);
                 ex.initCause(ee);
                 throw ex;
             }
         }
    }

    /**
     * Throws IllegalStateException when the system property is unset and an IOException when the
     * file cannot be opened or read; the stream is closed whether or not loading and construction
     * succeed.
     */
    public static SimpleDataSource newInstance() throws IOException
    {
        String propPath = System.getProperty( PROP_FILE );        
        if( propPath == null )
        {
            throw new IllegalStateException( "missing system property '"+ PROP_FILE + "'" );
        }
        InputStream in = new FileInputStream(propPath);
        try
        {
            Properties props = new Properties();
            props.load(in);
            return new SimpleDataSource(props);
        }
        finally 
        {
            try { in.close(); } 
            catch (IOException ignore) {}
        }
    }

    public static SimpleDataSource newInstance(Properties p)
    {
        return new SimpleDataSource(p);
    }

    // DataSource methods ---------------------------------------------------

    public boolean isWrapperFor( Class i )
    {
        // Always false, consistent with unwrap, which always throws.
        return false;
    }
    
    public Object unwrap( Class iface ) throws SQLException
    {
        throw new SQLException( "not a wrapper" );
    }
    
    public int getLoginTimeout()
    {
        // Timeout and log writer are DriverManager globals, so a change made through any instance
        // applies to every connection in the JVM.
        return DriverManager.getLoginTimeout();
    }
    
    public void setLoginTimeout( int seconds )
    {
        DriverManager.setLoginTimeout( seconds );
    }

    public PrintWriter getLogWriter()
    {
        return DriverManager.getLogWriter();
    }
    
    public void setLogWriter( PrintWriter out )
    {
        DriverManager.setLogWriter( out );
    }

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException( "no parent logger" );
    }

    public Connection getConnection() throws SQLException
    {
        // Each call opens a new connection with nothing pooled, so the caller owns it and must
        // close it.
        return DriverManager.getConnection( url, username, password );
    }

    public Connection getConnection( String user, String pass ) throws SQLException
    {
        // Keeps the stored URL but uses the given credentials instead of the stored ones.
        return DriverManager.getConnection( url, user, pass );
    }

    /**
        Factory for simple data source within jndi.
    */
    public static class SimpleDataSourceFactory implements ObjectFactory
    {
        /**
         * Shared by every factory instance; until setSimpleDataSource is called, matching lookups
         * return null.
         */
        private static DataSource dataSource;

        /**
            setter required to allow us to create simple data source that isn't bound
            in real jndi.
        */
        public static void setSimpleDataSource( DataSource ds )
        {
            dataSource = ds;
        }

        public Object getObjectInstance(Object obj, Name name,
                                        Context nameCtx,
                                        Hashtable environment) throws Exception 
        {
            Object instance = null;
            // Anything that is not a Reference to this class yields null, which tells JNDI this
            // factory cannot build the object.
            if( obj instanceof Reference ) 
            {
                Reference ref = (Reference) obj;
                if (ref.getClassName().equals(
                        SimpleDataSource.class.getName())) 
                {
                    instance = dataSource;
                }
            }
            return instance;
        }
    }

    /**    Get a Reference that points to our SimpleDataSourceFactory. */
    public static Reference getJndiReference()
    {
        // The null factory location means the factory class is loaded from the local class path.
        Reference reference = new Reference(
                SimpleDataSource.class.getName(),
                SimpleDataSourceFactory.class.getName(),
                null);
        return reference;
    }

    public Reference getReference() 
    {
        return getJndiReference();
    }

    
    // main method ---------------------------------------------------

    public static void main( String[] av ) throws Exception
    {
        String query = "select eng_id from aws_engine";
        // Requires the system property naming the properties file.
        DataSource ds = SimpleDataSource.newInstance();
        Connection conn = ds.getConnection();
        Statement s = conn.createStatement();
        s.execute(query);
        ResultSet r = s.getResultSet();
        // getResultSet returns null when the statement produced an update count instead of rows;
        // that case exits with status 1.
        if( r == null )
        {
            System.err.println("Error: no results from query '"+ query +"'");
            System.exit(1);
        }
        System.out.println("Results are:");
        while( r.next() )
        {
            System.out.println("    eng_id = "+ r.getInt(1));
        }
        System.exit(0);
    }
}
