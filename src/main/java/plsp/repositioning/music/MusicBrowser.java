/*
 * Main window of a music browser that maps a song collection to a 2D similarity plot. The init
 * button loads or imports the collection and asks for starting songs. init then picks seed rows
 * and control points from the normalized features matrix and projects them on a background thread
 * into the sample view. Opening the Complete tab calls finish, which redistributes the
 * repositioned sample, projects every row and rebuilds the sample playlists as clusters. The
 * fields seeds, controlpoints and matrix carry state from init to finish, so matrix must be loaded
 * before init runs. The playlist combo box and song list always mirror the model of the view on
 * the selected tab.
 */
package plsp.repositioning.music;

import com.birosoft.liquid.LiquidLookAndFeel;

import datamining.clustering.BKmeans;
import datamining.normalization.NormalizationComp;
import datamining.normalization.NormalizationFactory;

import distance.dissimilarity.AbstractDissimilarity;
import distance.dissimilarity.DissimilarityFactory;
import distance.dissimilarity.Euclidean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import javazoom.jl.decoder.JavaLayerException;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.MatrixFactory;

import plsp.filter.M3UFilter;
import plsp.repositioning.IterativeProjectionFrame;
import plsp.repositioning.Redistribute;
import plsp.technique.PLSPProjection2D;

import projection.model.ProjectionInstance;
import projection.model.ProjectionModel;
import projection.model.Scalar;
import projection.technique.idmap.IDMAPProjection;
import projection.technique.idmap.IDMAPProjectionComp;
import projection.util.ProjectionUtil;

import visualizationbasics.color.ColorScaleFactory;
import visualizationbasics.model.AbstractInstance;
import visualizationbasics.model.AbstractModel;
import visualizationbasics.util.PropertiesManager;
import visualizationbasics.util.SaveDialog;
import visualizationbasics.view.MessageDialog;

/**
 * As an Observer, the frame rebuilds its playlist combo box in update when the number of playlists
 * in the shown model changes.
 */
public class MusicBrowser extends JFrame implements Observer
{
    /**
     * The order matters: the look and feel is set before any widget is built, and the view panels
     * are created only after initComponents has made the scroll panes that hold them.
     */
    public MusicBrowser()
    {
        setLookFeel();
        ImageIcon icon = new ImageIcon(MusicBrowser.class.getResource("/plsp/images/Stop1NormalBlue.png"));
        super.setIconImage(icon.getImage());        
        initComponents();
        setExtendedState(MAXIMIZED_BOTH);        
        
        // Both view panels receive this frame; each is placed in the viewport of its tab's scroll
        // pane, which is where the handlers look it up again.
        sampleview = new SeedsViewPanelMusic(this);
        sampleViewScrollPane.setViewportView(sampleview);
        
        completeview = new ViewPanelMusic(this);
        completeViewScrollPane.setViewportView(completeview);
        
        // The playlist list and combo box get their own model objects here, so the handlers can
        // clear and refill them directly.
        playlistListModel = new DefaultListModel();
        playlistList.setModel(playlistListModel);
        playlistList.setCellRenderer(new MyCellRenderer());
        
        playlistComboModel = new DefaultComboBoxModel();
        playlistComboBox.setModel(playlistComboModel);
        playlistComboBox.setRenderer(new MusicListComboRenderer());
        
        // The divider is reset on every resize to leave the playlist panel 300 pixels of screen
        // width. On a 1920-pixel-wide screen it always sits at 1620, however wide the window is.
        mainSplitPanel.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent c)
            {
                mainSplitPanel.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().width - 300); 
            }
        });
    }

    
    /**
     * Builds the widget tree: two view tabs on the left, a playlist panel with combo box, list and
     * player buttons on the right, a toolbar on top and a status bar below. Each listener only
     * forwards to a private handler method.
     */
    private void initComponents()
    {

        mainSplitPanel = new JSplitPane();
        viewTabbedPane = new JTabbedPane();
        sampleViewScrollPane = new JScrollPane();
        completeViewScrollPane = new JScrollPane();
        musicListPanel = new JPanel();
        playlistScrollPane = new JScrollPane();
        playlistList = new JList<Music >();
        buttonPanel = new JPanel();
        previousButton = new JButton();
        playButton = new JButton();
        nextButton = new JButton();
        playlistPanel = new JPanel();
        playlistComboBox = new JComboBox();
        savePlaylistButton = new JButton();
        statusPanel = new JPanel();
        statusLabel = new JLabel();
        toolBar = new JToolBar();
        initButton = new JButton();
        zoomInButton = new JButton();
        zoomOutButton = new JButton();
        notesToggleButton = new JToggleButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Similarity Music Browser");
        getContentPane().setLayout(new BorderLayout(5, 5));

        // This starting divider position holds only until the resize listener added in the
        // constructor fires.
        mainSplitPanel.setDividerLocation(500);
        mainSplitPanel.setOneTouchExpandable(true);
        // Adding the first tab selects it and fires this listener while the playlist models and
        // view panels do not exist yet. That is why the handler checks each of them for null.
        viewTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                viewTabbedPaneStateChanged(evt);
            }
        });
        viewTabbedPane.addTab("Sample", new ImageIcon(getClass().getResource("/plsp/images/tabsample.png")), sampleViewScrollPane);
        viewTabbedPane.addTab("Complete", new ImageIcon(getClass().getResource("/plsp/images/tabcomplete.png")), completeViewScrollPane);
        mainSplitPanel.setLeftComponent(viewTabbedPane);

        musicListPanel.setLayout(new BorderLayout(5, 5));

        playlistScrollPane.setBorder(BorderFactory.createEtchedBorder());
        playlistScrollPane.setViewportView(playlistList);

        musicListPanel.add(playlistScrollPane, BorderLayout.CENTER);

        previousButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/StepBackwardNormalBlue.png"))); // NOI18N
        buttonPanel.add(previousButton);

        playButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/Play1Hot.png"))); // NOI18N
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                playButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(playButton);

        nextButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/StepForwardNormalBlue.png"))); // NOI18N
        buttonPanel.add(nextButton);

        musicListPanel.add(buttonPanel, BorderLayout.PAGE_END);

        playlistPanel.setLayout(new BorderLayout());

        // A selection change fires DESELECTED for the old item and then SELECTED for the new one;
        // the handler reacts to DESELECTED.
        playlistComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                playlistComboBoxItemStateChanged(evt);
            }
        });
        playlistPanel.add(playlistComboBox, BorderLayout.CENTER);

        savePlaylistButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/save-icon2.png"))); // NOI18N
        savePlaylistButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                savePlaylistButtonActionPerformed(evt);
            }
        });
        playlistPanel.add(savePlaylistButton, BorderLayout.EAST);

        musicListPanel.add(playlistPanel, BorderLayout.NORTH);

        mainSplitPanel.setRightComponent(musicListPanel);

        getContentPane().add(mainSplitPanel, BorderLayout.CENTER);

        statusPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        statusLabel.setText("status...");
        statusPanel.add(statusLabel);

        getContentPane().add(statusPanel, BorderLayout.SOUTH);

        // The init button starts the whole workflow: load the collection, choose starting songs,
        // build the sample view.
        initButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/new.png"))); // NOI18N
        initButton.setFocusable(false);
        initButton.setHorizontalTextPosition(SwingConstants.CENTER);
        initButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        initButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                initButtonActionPerformed(evt);
            }
        });
        toolBar.add(initButton);

        zoomInButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/zoomin.png"))); // NOI18N
        zoomInButton.setToolTipText("Zoom in");
        zoomInButton.setMaximumSize(new Dimension(29, 27));
        zoomInButton.setMinimumSize(new Dimension(29, 27));
        zoomInButton.setPreferredSize(new Dimension(29, 27));
        zoomInButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                zoomInButtonActionPerformed(evt);
            }
        });
        toolBar.add(zoomInButton);

        zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/zoomout.png"))); // NOI18N
        zoomOutButton.setToolTipText("Zoom out");
        zoomOutButton.setMaximumSize(new Dimension(29, 27));
        zoomOutButton.setMinimumSize(new Dimension(29, 27));
        zoomOutButton.setPreferredSize(new Dimension(29, 27));
        zoomOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                zoomOutButtonActionPerformed(evt);
            }
        });
        toolBar.add(zoomOutButton);

        notesToggleButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/notasmall2.png"))); // NOI18N
        notesToggleButton.setFocusable(false);
        notesToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        notesToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        notesToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                notesToggleButtonActionPerformed(evt);
            }
        });
        toolBar.add(notesToggleButton);

        getContentPane().add(toolBar, BorderLayout.NORTH);

        // pack sizes the frame from the preferred sizes before the constructor maximizes it.
        pack();
    }

    /**
     * The selected tab is a scroll pane whose viewport holds the view panel. A null view means no
     * panel has been placed yet, so nothing is zoomed.
     */
    private void zoomInButtonActionPerformed(ActionEvent evt)
    {
        ViewPanelMusic view = (ViewPanelMusic)((JScrollPane)viewTabbedPane.getSelectedComponent()).getViewport().getView();
        if (view != null)
        {
            view.zoomIn();
        }     
    }

    /**
     * Mirrors the zoom-in handler and finds the view the same way.
     */
    private void zoomOutButtonActionPerformed(ActionEvent evt)
    {
        ViewPanelMusic view = (ViewPanelMusic)((JScrollPane)viewTabbedPane.getSelectedComponent()).getViewport().getView();
        if (view != null)
        {
            view.zoomOut();
        }        
    }

 
    /**
     * Both playlist widgets are emptied first, so a playlist from one view never stays listed
     * while the other view is shown.
     */
    private void viewTabbedPaneStateChanged(ChangeEvent evt)
    {
        //clear all playlists when tunning from one view to another
        if ((playlistComboModel != null) && (playlistListModel != null))
        {
            playlistComboModel.removeAllElements();
            playlistListModel.removeAllElements();
        }
        
        // The tab has already changed when this listener runs, so this is the view that is about
        // to be shown.
        ViewPanelMusic view = (ViewPanelMusic)((JScrollPane)viewTabbedPane.getSelectedComponent()).getViewport().getView();
        
        //update the complete view before it's exposed
        if ((seeds != null) && (view == completeview))
        {
            if (view.getModel() != null)
                view.getModel().getPlaylists().clear();
            finish();
        }
                
        if (view != null)
        {
            if (view.getModel() != null)
            {
                ArrayList<PlayList> playlists = view.getModel().getPlaylists();
                for (int i = 0; i < playlists.size(); i++)
                {
                    playlistComboModel.addElement(playlists.get(i));
                }                
                // Selects the last playlist. With no playlists the index is -1, which clears the
                // selection.
                playlistComboBox.setSelectedIndex(playlists.size()-1);
            }
        }        
    }

    /**
     * When DESELECTED fires, the combo box already returns the newly chosen item from
     * getSelectedItem, so the list is filled with the new playlist. The first item added to an
     * empty combo box is selected without any DESELECTED event, so an item count of 1 covers that
     * case.
     */
    private void playlistComboBoxItemStateChanged(ItemEvent evt)
    {
        if ((evt.getStateChange() == ItemEvent.DESELECTED) || (playlistComboBox.getItemCount() == 1))
        {
            PlayList playlist = (PlayList)playlistComboBox.getSelectedItem();
            if (playlist != null)
            {
                // The closed combo box shows its text in the chosen playlist's color, matching the
                // renderer used for the drop-down rows.
                playlistComboBox.setForeground(playlist.getColor());
                playlistListModel.removeAllElements();
                ArrayList<MusicProjectionInstance> instances = playlist.getInstances();
                for (int i=0; i<instances.size(); i++)
                {
                    playlistListModel.addElement(instances.get(i).getMusic());
                }
            }
        }
    }    
    
    /**
     * True while the button shows the play icon, meaning the next click starts playback; it flips
     * only when playback starts or stops.
     */
    private boolean playicon = true;
    
    /**
     * Playback starts only when a PlayList is selected. If play throws, the icon and playicon stay
     * unchanged, so the next click tries to start again.
     */
    private void playButtonActionPerformed(ActionEvent evt)
    {
        if (playicon) //change to play -> stop
        {
            try
            {
                if (playlistComboBox.getSelectedItem() instanceof PlayList)
                {
                    MusicPlayer.getInstance().play((PlayList)playlistComboBox.getSelectedItem());
                    playicon = !playicon;
                    playButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/Stop1NormalBlue.png")));
                }
            }
            catch (JavaLayerException ex)
            {
                Logger.getLogger(MusicBrowser.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else //change to stop -> play
        {
            MusicPlayer.getInstance().stop();
            playicon = !playicon;
            playButton.setIcon(new ImageIcon(getClass().getResource("/plsp/images/Play1Hot.png")));
        }
        
    }

    /**
     * A saved collection is loaded if one exists. If the file is missing, the music directory is
     * imported, the collection is reloaded and its features matrix is built. Then the
     * starting-song dialog is shown, and only a result of 1 goes on.
     */
    private void initButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            MusicCollection collection = null;
            try
            {
                //try to load a previously saved collection
                collection = MusicCollectionManager.loadCollection();
            }
            catch (FileNotFoundException ex)
            {
                //if not found import again
                String dir = "/home/musicuser/Music";
                MusicCollectionManager.importCollection(dir);
                collection = MusicCollectionManager.loadCollection();
                // The features matrix is written only on first import; later runs reuse it through
                // loadMatrix.
                MusicCollectionManager.createFeaturesMatrix(collection);
            }
            
            InitialSelection inisel = InitialSelection.getInstance(this, collection);
            int result = inisel.display();
            if (result == 1)
            {
                //start a thread for creating the sample view
                ArrayList<Music> initialseeds = inisel.getSelectedMusics();
                
                // The features matrix must be loaded before init, because the projection thread
                // reads it.
                matrix = loadMatrix();
                // An empty selection leaves the views untouched, although matrix has already been
                // replaced.
                if (initialseeds.size() > 0)
                    init(collection, initialseeds);
            }
            
        }
        catch (IOException ex)
        {
            Logger.getLogger(MusicBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
                                                                
    }

    /**
     * The toggle inverts the flag: when pressed, songs are drawn without the note shape, and when
     * released they are drawn as notes. The model's observers are then notified to redraw.
     */
    private void notesToggleButtonActionPerformed(ActionEvent evt)
    {
        ViewPanelMusic view = (ViewPanelMusic)((JScrollPane)viewTabbedPane.getSelectedComponent()).getViewport().getView();
        if ((view != null) && (view.getModel() != null))
        {
            MusicProjectionModel model = view.getModel();
            
            if (notesToggleButton.isSelected())
            {
                model.setDrawAsNote(false);
            }
            else
            {
                model.setDrawAsNote(true);
            }
            model.notifyObservers();
        } 
    }

    /**
     * Saves the selected playlist as M3U. The save dialog takes its state from
     * projection.properties and suggests playlist.m3u. A write error is logged and shown to the
     * user; an IOException from the properties or the dialog is only logged.
     */
    private void savePlaylistButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            if (playlistComboBox.getSelectedItem() instanceof PlayList)
            {
                PropertiesManager spm = PropertiesManager.getInstance("projection.properties");
                int result = SaveDialog.showSaveDialog(spm, new M3UFilter(), this, "playlist.m3u");
                if (result == JFileChooser.APPROVE_OPTION)
                {
                    String filename = SaveDialog.getFilename();
                    try
                    {
                        ((PlayList)playlistComboBox.getSelectedItem()).saveM3U(filename);
                    }
                    catch (IOException e)
                    {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                        JOptionPane.showMessageDialog(this,e.getMessage(),"Problems saving the file",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
        catch (IOException ex)
        {
            Logger.getLogger(MusicBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     //get seeds and their respective neighborhoods (as rows in the matrix)
    private ArrayList<Integer> createSeeds(AbstractMatrix matrix, AbstractDissimilarity diss,
                                           ArrayList<Music> initialseeds, int nrneigh)
                               throws IOException
    {
        ArrayList<Integer> seeds_aux = new ArrayList<Integer>();
        HashSet<Integer> seeds_aux_unique = new HashSet<Integer>();
        
        //convert the initial seed music ids to matrix indexes
        int nrinitialseeds = initialseeds.size();
        // Each music id is matched to the first row with the same id by a linear scan over all
        // rows.
        for (int i=0; i<nrinitialseeds; i++)
        {
            //search the index for the id
            int id = initialseeds.get(i).getId();
            for (int j=0; j<matrix.getRowCount(); j++)
            {
                if (matrix.getRow(j).getId() == id)
                {
                    seeds_aux.add(j);
                    seeds_aux_unique.add(j);      
                    break;
                }
            }
        }
        
        //for each initial seed...
        for (int i=0; i<nrinitialseeds; i++)
        {
            int seedindex = seeds_aux.get(i);
            
            //identify the nearest neighbors
            float[] dists = new float[nrneigh];
            int[] ids = new int[nrneigh];
            // dists stays sorted in ascending order, and ids holds the row of each distance.
            // Unused slots keep infinity and -1.
            Arrays.fill(dists, Float.POSITIVE_INFINITY);
            Arrays.fill(ids, -1);
           
            for (int j=0; j<matrix.getRowCount(); j++)
            {
                // Rows already chosen, whether seeds or earlier neighbors, are skipped, so two
                // seeds never share a neighbor.
                if (seeds_aux_unique.contains(j))
                    continue;
                
                float dist = diss.calculate(matrix.getRow(seedindex), matrix.getRow(j));
                
                //find out where it should be inserted
                int index;
                // Insertion sort into the fixed array. With dists [1,3,inf,inf,inf] and a new
                // distance of 2, index becomes 1, the tail shifts right, and the result is
                // [1,2,3,inf,inf]. Since the test is strict, a tie keeps the earlier row first; a
                // distance no smaller than all five is dropped.
                for (index=0; index<dists.length; index++)
                {
                    if (dist < dists[index])
                        break;
                }
                if (index<dists.length)
                {
                    for (int k=dists.length-1; k>index; k--)
                    {
                        dists[k] = dists[k-1];
                        ids[k] = ids[k-1];
                    }
                    dists[index] = dist;
                    ids[index] = j;
                }
            }
            
            //put the nearest neighbors in the unique set
            for (int j=0; j<ids.length; j++)
                seeds_aux_unique.add(ids[j]);
        }
        
        // The rows not chosen so far form a new matrix of the same class. partialrows maps each of
        // its row positions back to the full matrix.
        AbstractMatrix partialmatrix = MatrixFactory.getInstance(matrix.getClass());
        ArrayList<Integer> partialrows = new ArrayList<Integer>();

        for (int i=0; i<matrix.getRowCount(); i++)
        {
            if (!seeds_aux_unique.contains(i))
            {
                partialmatrix.addRow(matrix.getRow(i));
                partialrows.add(i);
            }
        }
        
        // At least 25 clusters. For example, 3 seeds with 5 neighbors give 15, so 25 are used; 10
        // seeds give 50.
        int nrclusters = Math.max(25, nrneigh*nrinitialseeds);

        BKmeans kmeans = new BKmeans(nrclusters);
        kmeans.execute(diss, partialmatrix);

        // The medoids are row positions in partialmatrix, so they are translated through
        // partialrows before joining the set.
        int[] medoids = kmeans.getMedoids(partialmatrix);
        
        for (int j=0; j<medoids.length; j++)
            seeds_aux_unique.add(partialrows.get(medoids[j]));
        
        //create an arraylist of seeds
        seeds_aux = new ArrayList<Integer>();
        
        Iterator<Integer> it = seeds_aux_unique.iterator();
        while (it.hasNext())
        {
            seeds_aux.add(it.next());
        }
        
        return seeds_aux;
    }
    
    /**
     * Returns random row indexes that are not seeds, chosen from a target of rowCount^0.75 that
     * the seeds count toward. With 1000 rows the target is 177; with 40 seeds, 137 control points
     * come back. If the seeds already reach the target, the list is empty.
     */
    private ArrayList<Integer> createControlPoints(AbstractMatrix matrix,
                                                   ArrayList<Integer> seeds)
                                                   throws IOException
    {
        //get control points (as rows in the matrix)            
        int nrcpoints = (int) Math.pow(matrix.getRowCount(), 0.75);
        
        //create a unique structure
        HashSet<Integer> controlpoints_unique = new HashSet<Integer>();

        //insert the seeds
        for (int i=0; i<seeds.size(); i++)
        {
            controlpoints_unique.add(seeds.get(i));
        }
        
        // The fixed random seed 7 makes the same row count and seed set produce the same control
        // points on every run. Because rowCount^0.75 never exceeds rowCount, the loop always ends.
        Random random = new Random(7);
        while (controlpoints_unique.size() < nrcpoints)
        {
            int index = (int)(random.nextFloat()*matrix.getRowCount());
            // nextFloat is below 1, but for large row counts the float product can round up to the
            // row count itself. This test drops that case.
            if (index < matrix.getRowCount())
                controlpoints_unique.add(index);
        }
        
        //remove the seeds after their definition for preserving the same control points
        for (int i=0; i<seeds.size(); i++)
        {
            controlpoints_unique.remove(seeds.get(i));
        }        

        ArrayList<Integer> controlpoints_aux = new ArrayList<Integer>();

        //create an arraylist of control points
        Iterator<Integer> it = controlpoints_unique.iterator();
        while (it.hasNext())
        {
            controlpoints_aux.add(it.next());
        }
        
        System.out.println("Seeds size: " + seeds.size());
        System.out.println("Control points size: " + controlpoints_aux.size());
        
        return controlpoints_aux;
    }        
    
    /**
     * Loads the stored features matrix and scales each column with the normalization component, so
     * that Euclidean distances are not dominated by large-valued features.
     */
    private AbstractMatrix loadMatrix() throws IOException
    {
        AbstractMatrix matrix_aux = MusicCollectionManager.loadFeaturesMatrix();
        
        NormalizationComp norm = new NormalizationComp();
        norm.setNormalizationType(NormalizationFactory.NormalizationType.NORMALIZE_COLUMNS);
        norm.input(matrix_aux);
        norm.execute();
        
        return norm.output();
    }
    
    // create mapping from the projected seeds to the control points
    private HashMap<ProjectionInstance, ArrayList<ProjectionInstance>> createMapping(ArrayList<Integer> seeds, ArrayList<AbstractInstance> instances)
    {
        //create data structure to keep the mapping
        HashMap<ProjectionInstance, ArrayList<ProjectionInstance>> mapping = new HashMap<ProjectionInstance, ArrayList<ProjectionInstance>>();
           
        //for each control points, get its nearest neighbor projected point
        for (int i=seeds.size(); i<instances.size(); i++)
        {
            MusicProjectionInstance inscp = (MusicProjectionInstance)instances.get(i);
            float xcp = inscp.getX();
            float ycp = inscp.getY();
            
            float min = Float.POSITIVE_INFINITY;
            int index = 0;
            
            //for each projected point
            for (int j=0; j<seeds.size(); j++)
            {
                MusicProjectionInstance insseed = (MusicProjectionInstance)instances.get(j);
                float xseed = insseed.getX();
                float yseed = insseed.getY();
                // Squared distance is enough for finding the minimum, so no square root is taken.
                // The strict comparison keeps the lower seed index on ties.
                float dist = (xcp-xseed)*(xcp-xseed)+(ycp-yseed)*(ycp-yseed);
                
                if (min > dist)
                {
                    min = dist;
                    index = j;
                }
            }
            
            //add the entry to the mapping
            //get the instance of the projected point -> (key of the hashmap)
            if (!mapping.containsKey(instances.get(index)))
            {
                //create an arraylist such that it can have more than 1 control point mapped to it
                ArrayList<ProjectionInstance> relins = new ArrayList<ProjectionInstance>();
                relins.add((ProjectionInstance)instances.get(i));
                //add the entry
                mapping.put((ProjectionInstance)instances.get(index), relins);
            }
            else //there is already a control point mapped to the projected point
            {
                //add control point to the list
                ArrayList<ProjectionInstance> relins = mapping.get(instances.get(index));
                relins.add((ProjectionInstance)instances.get(i));
            }
        }
        
        return mapping;
    }            
    
    /**
     * Linear search by id. Returns the position in the list, or -1 when no instance has that id.
     */
    private int mapInstancePosition(ArrayList<AbstractInstance> instances, AbstractInstance ins)
    {
        for (int i=0; i<instances.size(); i++)
        {
            if (instances.get(i).getId() == ins.getId())
                return i;
        }
        return -1;
    }

    private ArrayList<Integer> getClusterContaining(ArrayList<ArrayList<Integer>> clusters, int position)
    {
        for (int i=0; i<clusters.size(); i++)
        {
            for (int j=0; j<clusters.get(i).size(); j++)
            {
                // position is an int, so each Integer element is unboxed and compared by value.
                // This returns the first cluster holding that position, or null if none does.
                if (clusters.get(i).get(j) == position)
                {
                    return clusters.get(i);
                }
            }
        }
        return null;
    }
    
    /**
     * For each sample playlist, builds a playlist of the same name and color in the complete
     * model. It holds every instance in each cluster that contains one of the original songs.
     * Cluster entries are used as positions in the complete model's instance list.
     */
    private void generatePlaylists(MusicProjectionModel samplemodel, MusicProjectionModel completemodel, ArrayList<ArrayList<Integer>> clusters)
    {
        ArrayList<PlayList> playlists = samplemodel.getPlaylists();
        for (int i=0; i<playlists.size(); i++)
        {
            //create new playlist
            PlayList newplaylist = new PlayList(playlists.get(i).getName());
            newplaylist.setColor(playlists.get(i).getColor());
            
            //iterate for each instance in the sample playlist
            ArrayList<MusicProjectionInstance> instances = playlists.get(i).getInstances();
            //create set of songs in the clusters
            HashSet<MusicProjectionInstance> musics = new HashSet<MusicProjectionInstance>();
            for (int j=0; j<instances.size(); j++)
            {
                //find the position of the instance in the complete model
                int position = mapInstancePosition(completemodel.getInstances(), instances.get(j));
                
                //find the cluster where the instance is
                ArrayList<Integer> cluster = getClusterContaining(clusters, position);
                
                //add all instances to the set
                for (int k=0; k<cluster.size(); k++)
                {
                    MusicProjectionInstance ins = (MusicProjectionInstance)completemodel.getInstances().get(cluster.get(k));
                    musics.add(ins);
                }
            }
            //add all instances to the playlist
            Iterator<MusicProjectionInstance> iterator = musics.iterator();
            while (iterator.hasNext())
            {
                newplaylist.addInstance(iterator.next());
            }
            //add the playlist to the complete model
            completemodel.addPlayList(newplaylist);
        }
    }
    
    /**
     * Builds the sample view on a background thread from the selected songs and the features
     * matrix. It fills seeds and controlpoints, which finish reuses.
     */
    public void init(final MusicCollection collection, final ArrayList<Music> initialseeds)
    {
        final MessageDialog dialog = MessageDialog.show(this, "Creating the sample view...");
        // The work runs off the calling thread, and the message dialog is closed in finally
        // whether the projection succeeds or fails.
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    //initialize the seeds and the control points
                    seeds = createSeeds(matrix, new Euclidean(), initialseeds, 5);
                    controlpoints = createControlPoints(matrix, seeds);

                    //join the matrixes
                    AbstractMatrix joinmatrix = MatrixFactory.getInstance(matrix.getClass());
                    for (int i=0; i<seeds.size(); i++)
                    {
                        joinmatrix.addRow(matrix.getRow(seeds.get(i)), matrix.getLabel(seeds.get(i)));
                    }
                    for (int i=0; i<controlpoints.size(); i++)
                    {
                        joinmatrix.addRow(matrix.getRow(controlpoints.get(i)), matrix.getLabel(controlpoints.get(i)));
                    }

                    // IDMAP runs with Euclidean dissimilarity, FastMap initialization, 100
                    // iterations and a fraction delta of 8.
                    IDMAPProjectionComp idmap = new IDMAPProjectionComp();
                    idmap.setDissimilarityType(DissimilarityFactory.DissimilarityType.EUCLIDEAN);
                    idmap.setFractionDelta(8.0f);
                    idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
                    idmap.setNumberIterations(100);
                    idmap.input(joinmatrix);
                    idmap.execute();

                    AbstractMatrix joinproj = idmap.output();

                    //create model
                    MusicProjectionModel model = new MusicProjectionModel();
                    model.changeColorScaleType(ColorScaleFactory.ColorScaleType.CATEGORY_SCALE);
                    Scalar cdata = model.addScalar("cdata");

                    int nrows = joinproj.getRowCount();
                    for (int i = 0; i < nrows; i++)
                    {
                        AbstractVector row = joinproj.getRow(i);

                        boolean visible = i < seeds.size();

                        MusicProjectionInstance mpi = new MusicProjectionInstance(row.getId(),row.getValue(0),row.getValue(1),visible);
                        model.addInstance(mpi);
                        // The row class becomes the cdata scalar, which setModel selects for
                        // coloring under the category color scale.
                        mpi.setScalarValue(cdata,row.getKlass());

                        // Each instance is linked back to its song through the row id, which is
                        // the music id carried over from the features matrix.
                        Music music = collection.getMusicById(row.getId());
                        mpi.setMusic(music);
                    }
                    
                    // create mapping
                    HashMap<ProjectionInstance, ArrayList<ProjectionInstance>> mapping = createMapping(seeds, model.getInstances());
                    // The mapping is set before the model so that the sample view already knows
                    // which control points follow each seed when it shows the new model.
                    sampleview.setMapping(mapping);
                    
                    setSampleModel(model);
                }
                catch (IOException ex)
                {
                    Logger.getLogger(IterativeProjectionFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
                finally
                {
                    dialog.close();
                }
            }
        };

        //start projecting with thread...
        t.start();
    }    
    
    /**
     * Builds the complete view from the current sample view on a background thread. It uses seeds,
     * controlpoints and matrix as init left them; if the sample view has no model, it only closes
     * the dialog.
     */
    public void finish()
    {
        final MessageDialog dialog = MessageDialog.show(this, "Creating the complete view...");
        Thread t = new Thread()
        {
            public void run()
            {
                AbstractModel model = sampleview.getModel();
                if (model != null)
                {
                    try
                    {
                        // The collection is read again from disk so that each song can be attached
                        // to its projected row.
                        MusicCollection collection = MusicCollectionManager.loadCollection();
                        
                        //join sample and control points
                        ArrayList<Integer> joincp = new ArrayList<Integer>();
                        joincp.addAll(seeds);
                        joincp.addAll(controlpoints);
                        
                        Redistribute red = new Redistribute();
                        red.execute(sampleview.getRepositionedProjection(),
                                    joincp,
                                    matrix, new Euclidean(), 
                                    (int) Math.sqrt(matrix.getRowCount()));
                        
                        ArrayList<ArrayList<Integer>> clusters_aux = red.getNewClusters();
                        ArrayList<ArrayList<Integer>> cpoints_aux = red.getNewControlPoints();
                        AbstractMatrix newproj = red.getNewControlPointsProjection();
                        
                        // PLSP projects every matrix row using the redistributed clusters, their
                        // control points and the control points' new 2D positions. spread then
                        // adjusts the result with a factor of 1.75.
                        PLSPProjection2D plsp_aux = new PLSPProjection2D();
                        plsp_aux.setClusters(clusters_aux);
                        plsp_aux.setControlPoints(cpoints_aux);
                        plsp_aux.setControlPointsProjection(newproj);
                        AbstractMatrix projection_aux = plsp_aux.project(matrix, new Euclidean());
                        plsp_aux.spread(projection_aux, 1.75f);
                        
                        MusicProjectionModel finalmodel = new MusicProjectionModel();
                        finalmodel.changeColorScaleType(ColorScaleFactory.ColorScaleType.CATEGORY_SCALE);
                        Scalar cdata = finalmodel.addScalar("cdata");
                        // The "..." scalar is set to 0 on every instance, so the model has a
                        // second scalar besides cdata.
                        Scalar dots = finalmodel.addScalar("...");
                        
                        int nrows = projection_aux.getRowCount();
                        for (int i = 0; i < nrows; i++)
                        {
                            AbstractVector row = projection_aux.getRow(i);

                            MusicProjectionInstance mpi = new MusicProjectionInstance(row.getId(),row.getValue(0),row.getValue(1));
                            finalmodel.addInstance(mpi);
                            
                            mpi.setScalarValue(cdata,row.getKlass());
                            mpi.setScalarValue(dots,0);
                            
                            Music music = collection.getMusicById(row.getId());
                            mpi.setMusic(music);
                        }
                        
                        //generate playlists in the final model
                        generatePlaylists(sampleview.getModel(), finalmodel, clusters_aux);
                        
                        setCompleteModel(finalmodel);
                    }
                    catch (IOException ex)
                    {
                        Logger.getLogger(IterativeProjectionFrame.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    finally
                    {
                        dialog.close();
                    }
                }
                else
                {
                    dialog.close();
                }
            }
        };
        t.start();
    } 
    
    /**
     * A null model is ignored. setModel runs before the view receives the model, so the playlist
     * widgets are already refilled from it.
     */
    public void setCompleteModel(MusicProjectionModel model)
    {
        if (model != null)
        {
            setModel(model);
            completeview.setModel(model);
        }
    }
    
    /**
     * Same contract as setCompleteModel, but for the sample view.
     */
    public void setSampleModel(MusicProjectionModel model)
    {
        if (model != null)
        {
            setModel(model);
            sampleview.setModel(model);
        }
    }
    
    /**
     * Set several properties of the new model
     * @param model
     */
    private void setModel(AbstractModel model)
    {
        Dimension size = this.getSize();
        //since there are two views, adjust the model to hold two views
        size.height = (int)(size.height*0.75f);
        size.width = (int)(size.width*0.95f);
        ((ProjectionModel)model).fitToSize(size);
        
        Scalar scalar = null;
        ArrayList<Scalar> scalars = ((ProjectionModel)model).getScalars();
        // If several scalars are named cdata, the last one wins. When none is, the first scalar is
        // used instead.
        for (Scalar s : scalars)
        {
            //get the scalar to be displayed
            if (s.getName().equals("cdata"))
                scalar = s;
        }
        if (scalar == null) //check for errors
            scalar = ((ProjectionModel)model).getScalars().get(0);
        
        //update selected scalar
        ((ProjectionModel)model).setSelectedScalar(scalar);
        
        if ((playlistComboModel != null) && (playlistListModel != null))
        {
            playlistComboModel.removeAllElements();
            playlistListModel.removeAllElements();
        }

        //add all playlists from the model
        ArrayList<PlayList> playlists = ((MusicProjectionModel)model).getPlaylists();
        // Adding the first element to the empty combo box selects it and fires the item listener,
        // which already fills the list; the block below clears and fills it again.
        for (int i = 0; i < playlists.size(); i++)
        {
            playlistComboModel.addElement(playlists.get(i));
        }
        
        //the first playlist is selected
        if (playlists.size() > 0)
        {
            //set the playlist color in combobox
            playlistComboBox.setForeground(playlists.get(0).getColor());
            //fill the list with first playlist contents
            playlistListModel.removeAllElements();
            ArrayList<MusicProjectionInstance> instances = playlists.get(0).getInstances();
            for (int i=0; i<instances.size(); i++)
            {
                playlistListModel.addElement(instances.get(i).getMusic());
            }            
        }        
    }
    
    /**
     * Static so that code without a frame reference can write to the status bar. It needs a
     * MusicBrowser to have been built first, since statusLabel is set in initComponents.
     */
    public static void setStatus(String msg)
    {
        statusLabel.setText(msg);
    }
    
    /**
     * Refills the combo box only when its size differs from the shown model's playlist count, then
     * selects the last playlist. For example, a combo holding two playlists and a model now
     * holding three is refilled and shows the third. Changes that keep the count do not refresh
     * it.
     */
    public void update(Observable o, Object arg)
    {
        ViewPanelMusic view = (ViewPanelMusic)((JScrollPane)viewTabbedPane.getSelectedComponent()).getViewport().getView();
        
        if ((view != null) && (view.getModel() != null))
        {
            //check if there was a increase/decrease in the number playlists
            if (playlistComboModel.getSize() != view.getModel().getPlaylists().size())
            {
                //fill the playlist combo
                playlistComboModel.removeAllElements();
                ArrayList<PlayList> playlists = view.getModel().getPlaylists();
                for (int i = 0; i < playlists.size(); i++)
                {
                    playlistComboModel.addElement(playlists.get(i));
                }                
                
                //select the last playlist
                playlistComboBox.setSelectedIndex(playlists.size()-1);            
            }
        }
    }    
    
    /**
     * Draws each playlist entry in the drop-down in that playlist's own color; any other value
     * keeps the default color.
     */
    class MusicListComboRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Get the renderer component from parent class
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value instanceof PlayList)
            {
                label.setForeground(((PlayList)value).getColor());
            }

            return label;
        }
    }    
    
    /**
     * Any failure to install the look and feel is logged, and the default Swing look and feel
     * stays in use.
     */
    private void setLookFeel()
    {
        try
        {
            UIManager.setLookAndFeel("com.birosoft.liquid.LiquidLookAndFeel");
            LiquidLookAndFeel.setStipples(true);
            LiquidLookAndFeel.setShowTableGrids(true);
            LiquidLookAndFeel.setToolbarFlattedButtons(false);
            LiquidLookAndFeel.setToolbarButtonsFocusable(false);
            LiquidLookAndFeel.setToolbarFlattedButtonsRollover(true);
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (ClassNotFoundException ex)
        {
            Logger.getLogger(MusicBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InstantiationException ex)
        {
            Logger.getLogger(MusicBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex)
        {
            Logger.getLogger(MusicBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (UnsupportedLookAndFeelException ex)
        {
            Logger.getLogger(MusicBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws IOException
    {
        ProjectionUtil.log(false, false);
        MusicBrowser mb = new MusicBrowser();
        mb.setVisible(true);
    }

    /**
     * Row indexes into matrix, set by init. They are read by finish and checked by the tab handler
     * to see whether a sample has been built.
     */
    protected ArrayList<Integer> seeds;
    /**
     * Row indexes into matrix, chosen in init, with no seed among them.
     */
    protected ArrayList<Integer> controlpoints;
    /**
     * The column-normalized features matrix, loaded by the init button before init runs and used
     * by both background threads.
     */
    protected AbstractMatrix matrix;
    
    /**
     * Created in the constructor; both it and completeview are reached again through the tab
     * scroll panes' viewports.
     */
    private SeedsViewPanelMusic sampleview;
    private ViewPanelMusic completeview;
    /**
     * Shared by setModel, update and the handlers, which clear and refill it each time the shown
     * model or playlist changes.
     */
    private DefaultListModel playlistListModel;
    private DefaultComboBoxModel playlistComboModel;
    
    // Variables declaration - do not modify
    private JPanel buttonPanel;
    private JScrollPane completeViewScrollPane;
    private JButton initButton;
    private JSplitPane mainSplitPanel;
    private JPanel musicListPanel;
    private JButton nextButton;
    private JToggleButton notesToggleButton;
    private JButton playButton;
    private JComboBox playlistComboBox;
    private JList playlistList;
    private JPanel playlistPanel;
    private JScrollPane playlistScrollPane;
    private JButton previousButton;
    private JScrollPane sampleViewScrollPane;
    private JButton savePlaylistButton;
    /**
     * Static so that setStatus can reach it without a frame reference.
     */
    private static JLabel statusLabel;
    private JPanel statusPanel;
    private JToolBar toolBar;
    private JTabbedPane viewTabbedPane;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    // End of variables declaration

}
