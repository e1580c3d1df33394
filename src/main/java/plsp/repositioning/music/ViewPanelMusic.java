/*
 * Draws a MusicProjectionModel scaled by a zoom factor and turns mouse gestures into edits.
 * Pressing on a visible song and dragging moves it by the mouse motion divided by zoom. Pressing
 * on empty space starts a rubber-band rectangle, and on release the visible songs inside it become
 * a new playlist. The fields dragged, start and last carry the gesture from press through drag to
 * release. The panel observes its model to resize itself to the content, and hovering shows the
 * song's title in the browser status.
 */
package plsp.repositioning.music;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import projection.model.ProjectionInstance;
import visualizationbasics.model.AbstractInstance;

/**
 * Shows a projection of songs. Dragging a song moves it; a rectangle dragged over empty space
 * makes a playlist of the songs inside it.
 */
public class ViewPanelMusic extends JPanel implements Observer
{
    public ViewPanelMusic(MusicBrowser browser)
    {
        this.browser = browser;
        setBackground(Color.WHITE);
        // One adapter receives both button and motion events, so press, drag and release share the
        // panel's fields.
        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                dragged = getInstanceAt(e.getPoint());
                // start is set only for presses on empty space, so dragging a song never makes a
                // playlist.
                start = (dragged == null) ? e.getPoint() : null;
                last = e.getPoint();
            }

            public void mouseDragged(MouseEvent e)
            {
                // The move is the change since the last event, divided by zoom to turn screen
                // pixels into model units. At zoom 2, a 10-pixel drag moves the song 5 units.
                if (dragged != null)
                    moveInstance(dragged, (e.getX() - last.x) / zoom, (e.getY() - last.y) / zoom);
                // Updated on every drag, rectangles included, because paintComponent draws the
                // band from start to last.
                last = e.getPoint();
                repaint();
            }

            public void mouseReleased(MouseEvent e)
            {
                if ((start != null) && (model != null))
                {
                    // Rectangle(start) has zero size, and add grows it to span both corners in
                    // whichever direction the mouse moved.
                    Rectangle area = new Rectangle(start);
                    area.add(e.getPoint());
                    createPlaylist(area);
                }
                start = null;
                dragged = null;
                repaint();
            }

            public void mouseMoved(MouseEvent e)
            {
                MusicProjectionInstance instance = getInstanceAt(e.getPoint());
                // Clears the status when the pointer is over no song.
                MusicBrowser.setStatus(instance == null ? " " : instance.getMusic().getTitle());
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public MusicProjectionModel getModel()
    {
        return model;
    }

    public void setModel(MusicProjectionModel model)
    {
        this.model = model;
        model.addObserver(this);
        model.addObserver(browser);
        // Each new model starts at zoom 1, and the panel is sized right away, without waiting for
        // a notification.
        zoom = 1;
        update(model, null);
    }

    /**
     * Sets the preferred size to the largest zoomed x and y plus a 20-pixel margin. The maximum
     * starts from 0, so coordinates below 0 never enlarge the panel.
     */
    public void update(Observable o, Object arg)
    {
        float width = 0;
        float height = 0;
        for (AbstractInstance instance : model.getInstances())
        {
            width = Math.max(width, ((ProjectionInstance) instance).getX() * zoom);
            height = Math.max(height, ((ProjectionInstance) instance).getY() * zoom);
        }
        setPreferredSize(new Dimension((int) width + 20, (int) height + 20));
        revalidate();
        repaint();
    }

    public void zoomIn()
    {
        // Both directions use the factor 1.25, so zoomIn followed by zoomOut returns to the same
        // zoom, apart from float rounding.
        zoom *= 1.25f;
        if (model != null)
            update(model, null);
    }

    public void zoomOut()
    {
        zoom /= 1.25f;
        if (model != null)
            update(model, null);
    }

    /**
     * Coordinates are in model units, not pixels; subclasses override this to move other instances
     * along.
     */
    protected void moveInstance(ProjectionInstance instance, float dx, float dy)
    {
        instance.setX(instance.getX() + dx);
        instance.setY(instance.getY() + dy);
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (model == null)
            return;
        // A song in several playlists takes the colour of the last one, because later puts
        // overwrite earlier ones.
        HashMap<MusicProjectionInstance, Color> colors = new HashMap<MusicProjectionInstance, Color>();
        for (PlayList playlist : model.getPlaylists())
        {
            for (MusicProjectionInstance instance : playlist.getInstances())
            {
                colors.put(instance, playlist.getColor());
            }
        }
        for (AbstractInstance ai : model.getInstances())
        {
            MusicProjectionInstance instance = (MusicProjectionInstance) ai;
            if (!instance.isVisible())
                continue;
            Color color = colors.get(instance);
            // A song in no playlist keeps the model's own colour.
            g.setColor(color != null ? color : model.getColor(instance));
            int x = (int) (instance.getX() * zoom);
            int y = (int) (instance.getY() * zoom);
            if (model.isDrawAsNote())
            {
                // Note shape: an 8×6 head to the left of x with its top at y, a stem from its
                // right side up to y − 9, and a flag slanting down to the right.
                g.fillOval(x - 5, y, 8, 6);
                g.drawLine(x + 2, y + 3, x + 2, y - 9);
                g.drawLine(x + 2, y - 9, x + 6, y - 5);
            }
            else
            {
                g.fillOval(x - 4, y - 4, 8, 8);
            }
        }
        if (start != null)
        {
            // The band is drawn in screen pixels, because start and last are raw mouse points.
            Rectangle area = new Rectangle(start);
            area.add(last);
            g.setColor(Color.GRAY);
            g.drawRect(area.x, area.y, area.width, area.height);
        }
    }

    // The visible song within a few pixels of the point, if any.
    private MusicProjectionInstance getInstanceAt(Point point)
    {
        if (model == null)
            return null;
        for (AbstractInstance ai : model.getInstances())
        {
            MusicProjectionInstance instance = (MusicProjectionInstance) ai;
            // Picks a song within 6 screen pixels of its zoomed position; where songs overlap, the
            // first in model order wins.
            if (instance.isVisible() && point.distance(instance.getX() * zoom, instance.getY() * zoom) <= 6)
                return instance;
        }
        return null;
    }

    private void createPlaylist(Rectangle area)
    {
        // Numbered from the playlist count, so with two playlists the next is Playlist 3.
        int number = model.getPlaylists().size() + 1;
        PlayList playlist = new PlayList("Playlist " + number);
        // The hue advances by about 0.618 per playlist, which keeps consecutive playlists far
        // apart in colour. For number 1 the hue is (0.3 + 0.618) mod 1 ≈ 0.918.
        playlist.setColor(Color.getHSBColor((0.3f + number * 0.618034f) % 1, 1f, 0.7f));
        for (AbstractInstance ai : model.getInstances())
        {
            MusicProjectionInstance instance = (MusicProjectionInstance) ai;
            // Compared in screen pixels, zoomed as in the drawing, because area comes from mouse
            // points.
            if (instance.isVisible() && area.contains(instance.getX() * zoom, instance.getY() * zoom))
                playlist.addInstance(instance);
        }
        // A plain click on empty space gives a zero-size rectangle that contains no song, so no
        // playlist is added.
        if (!playlist.getInstances().isEmpty())
            model.addPlayList(playlist);
    }

    private MusicBrowser browser;
    private MusicProjectionModel model;
    private float zoom = 1;
    private MusicProjectionInstance dragged;
    private Point start;
    private Point last;
}
