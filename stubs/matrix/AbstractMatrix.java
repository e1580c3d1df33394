// Stand-in for the matrix library's matrix: rows with their labels, loaded from and saved to a
// text file with one row a line: id;klass;values separated by spaces;label.
package matrix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public abstract class AbstractMatrix
{
    public int getRowCount()
    {
        return rows.size();
    }

    public AbstractVector getRow(int index)
    {
        return rows.get(index);
    }

    public String getLabel(int index)
    {
        return labels.get(index);
    }

    public void addRow(AbstractVector vector)
    {
        addRow(vector, "");
    }

    public void addRow(AbstractVector vector, String label)
    {
        rows.add(vector);
        labels.add(label);
    }

    public void load(String filename) throws IOException
    {
        try (BufferedReader in = new BufferedReader(new FileReader(filename)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                String[] fields = line.split(";", 4);
                String[] text = fields[2].split(" ");
                float[] values = new float[text.length];
                for (int i = 0; i < text.length; i++)
                {
                    values[i] = Float.parseFloat(text[i]);
                }
                addRow(new DenseVector(values, Integer.parseInt(fields[0]), Float.parseFloat(fields[1])), fields[3]);
            }
        }
    }

    public void save(String filename) throws IOException
    {
        try (PrintWriter out = new PrintWriter(filename))
        {
            for (int i = 0; i < rows.size(); i++)
            {
                StringBuilder values = new StringBuilder();
                for (float value : rows.get(i).getValues())
                {
                    values.append(values.length() > 0 ? " " : "").append(value);
                }
                out.println(rows.get(i).getId() + ";" + rows.get(i).getKlass() + ";" + values + ";" + labels.get(i));
            }
        }
    }

    private ArrayList<AbstractVector> rows = new ArrayList<AbstractVector>();
    private ArrayList<String> labels = new ArrayList<String>();
}
