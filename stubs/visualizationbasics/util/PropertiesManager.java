// Stand-in for the visualization library's properties manager: properties kept in a file.
package visualizationbasics.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class PropertiesManager
{
    private PropertiesManager(String filename)
    {
        this.filename = filename;
    }

    public static PropertiesManager getInstance(String filename) throws IOException
    {
        PropertiesManager manager = new PropertiesManager(filename);
        if (new File(filename).exists())
        {
            try (Reader in = new FileReader(filename))
            {
                manager.properties.load(in);
            }
        }
        return manager;
    }

    public String getProperty(String key)
    {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) throws IOException
    {
        properties.setProperty(key, value);
        try (Writer out = new FileWriter(filename))
        {
            properties.store(out, null);
        }
    }

    private String filename;
    private Properties properties = new Properties();
}
