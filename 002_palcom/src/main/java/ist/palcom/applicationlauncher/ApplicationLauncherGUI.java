/*
 * Builds a fixed-size Swing window with two sections: a list of bookmarked jar services that can
 * be started, edited or removed, and a dropdown of bookmarked assembly files that can be started
 * or removed. Both bookmark lists live in one static Bookmarks object. It is read from a file
 * named bookmarks when the launcher is constructed and written back after each change. A service
 * is launched by loading its jar with a URLClassLoader and calling the chosen class's static main
 * method by reflection on a new thread. An assembly path is handed to CommandLineAssembler on its
 * own thread.
 */
package ist.palcom.applicationlauncher;

import ist.palcom.assembly.commandline.CommandLineAssembler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * All state is held in static fields, so the instance created by main serves only to run loading
 * and window construction in order.
 */
public class ApplicationLauncherGUI {
	
	private static final int frameWidth = 750;
	private static final int frameHeight = 500;	
	
	private static JFrame frame;
	private static JPanel panel;
	
	private static Bookmarks bookmarks;
	
	/**
	 * Window construction is queued onto the Swing event dispatch thread rather than run on the
	 * launching thread.
	 */
	public static void main(String args[]) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {				
				new ApplicationLauncherGUI();
			}
		});
	}
	
	/**
	 * Preferences must load first, because both section builders read bookmarks while filling the
	 * dropdown and the service list.
	 */
	public ApplicationLauncherGUI() {
		loadPreferences();
		createAndShowGUI();		
	}
	
	private void loadPreferences() {
		FileInputStream fis = null;
		try {	
			// The path is relative, so it resolves against the process working directory; starting
			// from another directory gives a different bookmark set.
			fis = new FileInputStream("bookmarks");
			ObjectInputStream in = new ObjectInputStream(fis);
			// Any read or deserialization failure, including a missing file, is swallowed and
			// leaves bookmarks null, which the check below replaces with an empty set.
			bookmarks = (Bookmarks)in.readObject();
		} catch(FileNotFoundException e) {
			// Ignore
		} catch(IOException e) {
			// Ignore
		} catch (ClassNotFoundException e) {
			// Ignore
		} catch(Error e) {
			// Ignore
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch(IOException e) {
					// Ignore
				}
			}
		}		
		if(bookmarks == null) {
			bookmarks = new Bookmarks();
		}
	}
	
	/**
	 * Overwrites the bookmarks file with the whole current object, so disk matches memory after
	 * each add, edit or remove. Failures are only printed, and the in-memory bookmarks stay as
	 * they are.
	 */
	private static void savePreferences() {
		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream("bookmarks");
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(bookmarks);
			out.flush();
		} catch (FileNotFoundException e) {
			System.err.println(e);
		} catch (IOException e) {
			System.err.println(e);
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					System.err.println(e);
				}
			}
		}
	}
	
	private static void createAndShowGUI() {
		
		// Create and set up the window.
		frame = new JFrame("PalCom Application Launcher");
		// Equal minimum, maximum and preferred sizes plus setResizable(false) pin the window at
		// 750 by 500.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setMinimumSize(new Dimension(frameWidth, frameHeight));
		frame.setMaximumSize(new Dimension(frameWidth, frameHeight));
		frame.setPreferredSize(new Dimension(frameWidth, frameHeight));
		frame.setResizable(false);
		
		// The root panel draws an image before its children. Being non-opaque,
		// super.paintComponent does not fill the background over that image.
		panel = new JPanel() {
			final ImageIcon background = new ImageIcon("");
			Image image = background.getImage();
			{
				setOpaque(false);
			}
			@Override
			public void paintComponent(Graphics g) {
				g.drawImage(image, 0, 0, this);
				super.paintComponent(g);
			}
		};
		
		frame.add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// The services section is added first, so it sits above the assembly section in the
		// vertical BoxLayout.
		loadServiceGUI();
		loadAssemblyGUI();		
		
		frame.pack();
		frame.setVisible(true);
	}	
	
	private static void loadAssemblyGUI() {
		/* Create assembly panel */
		JPanel assemblyPanel = new JPanel(new GridLayout(1, 1), false);
		// The maximum size caps the height at 130 so the BoxLayout does not stretch this section
		// to fill the window.
		assemblyPanel.setMaximumSize(new Dimension(800, 130));
		TitledBorder assemblyTitle = BorderFactory.createTitledBorder("Assembly");
		assemblyPanel.setBorder(assemblyTitle);
		panel.add(assemblyPanel);
		
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS)); 
		assemblyPanel.add(contentPanel);
		
		JPanel browsePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		contentPanel.add(browsePanel);
		
		JLabel label = new JLabel("Assembly file:");
		label.setFont(new Font("Arial",Font.PLAIN,12));
		browsePanel.add(label);
		
		// File chooser
		final JFileChooser fc = new JFileChooser();
		// Directories are accepted so the user can navigate; among plain files only names ending
		// in .ass are shown.
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				if(f.isDirectory() || f.getName().endsWith(".ass")) {
					return true;
				} else {
					return false;
				}				
			}

			@Override
			public String getDescription() {
				return "Assembly description (.ass)";
			}			
		});
		
		final JComboBox dropdown = new JComboBox();
		dropdown.setPreferredSize(new Dimension(600,20));
		// Index 0 is a blank entry used as the neutral selection and index 1 is the browse action;
		// saved bookmarks follow from index 2 in their stored order.
		dropdown.addItem("");
		dropdown.addItem("Browse assembly file...");
		
		for(String s : bookmarks.getAssemblyBookmarks()) {
			dropdown.addItem(s);
		}
		
		// This fires on every selection change, including the programmatic selections below; only
		// the browse entry opens the chooser, and any other entry does nothing here.
		dropdown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {			
				String selected = (String) ((JComboBox) event.getSource()).getSelectedItem();			
				if(selected.equals("Browse assembly file...")) {
					// Show file chooser
					int returnVal = fc.showOpenDialog(frame);
					
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = fc.getSelectedFile();
						
						// Skip files already in the list
						for(int i=0; i<dropdown.getItemCount(); i++) {
							// Every entry is compared, including the blank and browse ones; a path
							// already listed resets the selection to blank rather than adding a
							// duplicate.
							String s = (String)dropdown.getItemAt(i);
							if(s.equals(file.getAbsolutePath())) {
								dropdown.setSelectedIndex(0);
								return;
							}
						}
						
						// The bookmark list and the dropdown are appended together so they keep
						// the same order. Selecting the new path re-enters this listener, which
						// ignores a non-browse entry.
						bookmarks.getAssemblyBookmarks().add(file.getAbsolutePath());
						dropdown.addItem(file.getAbsolutePath());
						dropdown.setSelectedItem(file.getAbsolutePath());
						savePreferences();						
					} 
				}
			}
		});
		browsePanel.add(dropdown);
		
		JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		contentPanel.add(startPanel);
		
		JButton delete = new JButton("Remove");
		delete.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				String selected = (String) dropdown.getSelectedItem();
				// The blank and browse entries are not bookmarks and are never removed. Moving the
				// selection to index 0 first matters: removing the selected item makes the combo
				// box select the entry before it, so removing the bookmark at index 2 would
				// otherwise select the browse entry and open the chooser.
				if(selected.length() != 0 && !selected.startsWith("Browse assembly file")) {
					dropdown.setSelectedIndex(0);
					dropdown.removeItem(selected);
					bookmarks.getAssemblyBookmarks().remove(selected);
					savePreferences();
				}							
			}			
		});
		startPanel.add(delete);
				
		JButton start = new JButton("Start");
		start.addActionListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent event) { 
				final String selected = (String) dropdown.getSelectedItem();
				// The blank entry and the browse entry start nothing.
				if(selected.length() > 0 && !selected.equals("Browse assembly file...")) {
					System.out.println("Starting assembly: " + selected);
					
					// The assembler runs on its own thread so a long-running assembly does not
					// block the window; any exception it throws is only printed.
					new Thread() {
						@Override
						public void run() {
							try {
								new CommandLineAssembler(new String[] { selected });
							} catch (Exception e) {
								System.err.println(e);
							}
						}
					}.start();					
				}
			}
		});
		startPanel.add(start);
	}

	/**
	 * Builds the services section: a scrolling list of checkbox rows, one per service bookmark,
	 * and buttons that act on every checked row.
	 */
	private static void loadServiceGUI() {	
		/* Create service panel */
		JPanel servicePanel = new JPanel(new GridLayout(1, 1), false);
		servicePanel.setOpaque(false);
		// Caps the section at 335 pixels high so it and the assembly section share the fixed
		// window height.
		servicePanel.setMaximumSize(new Dimension(800, 335));
        TitledBorder serviceTitle = BorderFactory.createTitledBorder("Services");      
        servicePanel.setBorder(serviceTitle);
        panel.add(servicePanel);
        
		JPanel contentPanel = new JPanel();
		contentPanel.setOpaque(false);
		contentPanel.setAlignmentX(Component.LEFT_ALIGNMENT); 
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		servicePanel.add(contentPanel);
		
		// File chooser
		final JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				if(f.isDirectory() || f.getName().endsWith(".jar")) {
					return true;
				} else {
					return false;
				}				
			}

			@Override
			public String getDescription() {
				return "JAR (.jar)";
			}			
		});
		// The chooser opens at the last jar path picked, which the New Service handler stores in
		// bookmarks.
		fc.setCurrentDirectory(new File(bookmarks.getServicePath()));
		
		final JPanel checkBoxButtonPanel = new JPanel();
		checkBoxButtonPanel.setOpaque(false);
		checkBoxButtonPanel.setLayout(new BoxLayout(checkBoxButtonPanel, BoxLayout.PAGE_AXIS));
		updateBookmarkedServices(checkBoxButtonPanel);	
		
		JScrollPane listScrollPanel = new JScrollPane(checkBoxButtonPanel);
        listScrollPanel.setPreferredSize(new Dimension(750, 270));
        listScrollPanel.setBorder(BorderFactory.createEmptyBorder());
        contentPanel.add(listScrollPanel);
        
		JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		contentPanel.add(startPanel);
		
		JButton newservice = new JButton("New Service");		
		newservice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The chooser and the ClassChooser run on a worker thread. The bookmark change and
				// the list rebuild are posted back with invokeLater so they happen on the event
				// dispatch thread.
				new Thread() {
					@Override
					public void run() {
						// Show file chooser
						int returnVal = fc.showOpenDialog(frame);
						
						if (returnVal == JFileChooser.APPROVE_OPTION) {
							File file = fc.getSelectedFile();
							// The chosen path is stored even if class selection is later
							// cancelled, and it reaches disk only on the next savePreferences
							// call.
							bookmarks.setServicePath(fc.getSelectedFile().getAbsolutePath());
							ClassChooser cc = new ClassChooser(file.getAbsolutePath());
							// No description when the jar has no main class or the dialog was closed.
							if(cc.getServiceDescription() == null) {
								return;
							}
							final ServiceDescription desc = cc.getServiceDescription();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									bookmarks.getServiceBookmarks().add(desc);
									updateBookmarkedServices(checkBoxButtonPanel);
									savePreferences();
								}
							});
						}						
					}
				}.start();
			}			
		});
		startPanel.add(newservice);
		
		JLabel space = new JLabel("");
		space.setPreferredSize(new Dimension(140,10));
		startPanel.add(space);
			
		JButton delete = new JButton("Remove");
		delete.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				Component[] components = checkBoxButtonPanel.getComponents();	
				// i follows the live position in the panel: after remove(i) later rows shift down
				// by one, so i-- and the i++ below keep i on the next row. With rows A, B, C and A
				// checked, A is removed at 0, i goes to -1 then 0, and B is found at 0.
				int i = 0;
				for(Component c : components) {				
					JCheckBox box = (JCheckBox) ((JPanel) c).getComponent(0);				
					if(box.isSelected()) {
						checkBoxButtonPanel.remove(i--);
						checkBoxButtonPanel.revalidate();
						checkBoxButtonPanel.repaint();
						// The checkbox name holds the service ID as decimal text, so parsing it
						// finds the matching description. The break leaves the loop right after
						// removing from the list being iterated.
						for(ServiceDescription sd : bookmarks.getServiceBookmarks()) {
							if(Integer.parseInt(box.getName()) == sd.getID()) {
								bookmarks.getServiceBookmarks().remove(sd);
								break;					
							}
						}
					} 
					i++;
				}		
				// Saved once after the loop, even when no row was checked.
				savePreferences();
			}			
		});
		startPanel.add(delete);
		
		JButton edit = new JButton("Edit");			
		edit.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent event) {
				// ClassChooser shows a dialog, so editing runs on a worker thread and checked rows
				// are edited one after another.
				new Thread() {
					@Override
					public void run() {
						Component[] components = checkBoxButtonPanel.getComponents();
						int i = 0;
						for(Component c : components) {					
							JCheckBox box = (JCheckBox) ((JPanel) c).getComponent(0);				
							if(box.isSelected()) {
								for(final ServiceDescription sd : bookmarks.getServiceBookmarks()) {
									if(Integer.parseInt(box.getName()) == sd.getID()) {
										// The chooser is prefilled with the current class and
										// arguments. A null result leaves this bookmark unchanged
										// and moves on to the next checked row.
										ClassChooser cc = new ClassChooser(sd.getJarFile(),sd.getClassName(),sd.getArguments());
										final ServiceDescription s = cc.getServiceDescription();
										if(s == null) {
											break;
										}
										// Only the class name and the arguments are copied back;
										// the jar file and the ID stay as they were.
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												sd.setClassName(s.getClassName());
												sd.setArguments(s.getArguments());
												updateBookmarkedServices(checkBoxButtonPanel);
												savePreferences();
											}
										});
										break;
									}
								}
							}
							i++;
						}
					}
				}.start();
			}			
		});
		startPanel.add(edit);
		
		JButton start = new JButton("Start");
		start.addActionListener(new ActionListener() {				
			@Override
			public void actionPerformed(ActionEvent event) {
				// Each checked row starts its own service, in list order.
				Component[] components = checkBoxButtonPanel.getComponents();
				int i = 0;
				for(Component c : components) {
					JCheckBox box = (JCheckBox) ((JPanel) c).getComponent(0);				
					if(box.isSelected()) {
						for(ServiceDescription sd : bookmarks.getServiceBookmarks()) {
							if(Integer.parseInt(box.getName()) == sd.getID()) {
								File file = new File(sd.getJarFile());
								URLClassLoader loader = null;
								try {
									// Each start builds a new class loader over the jar whose
									// parent is the context class loader, so classes the parent
									// cannot find are loaded separately for every start.
									loader = new URLClassLoader(
											new URL[] { file.toURL() },
											Thread.currentThread().getContextClassLoader()
		                                );
								} catch(IOException e) {
									JOptionPane.showMessageDialog(null, "Could not open jar file!", "File not found", JOptionPane.ERROR_MESSAGE);								
									// Returning ends the whole handler, so checked rows after a
									// failing one are not started; the same holds for the two
									// errors below.
									return;
								}
								
								// Extract main class
					            try {
					            	// Load class in jar file
									Class mainClass = Class.forName(sd.getClassName(), true, loader);
									
									// Get class main method
						            Class mainArgType[] = { (new String[0]).getClass() };
						            // mainArgType holds the String[] class, so this finds only a
						            // public main(String[]) method.
						            final Method m = mainClass.getMethod("main", mainArgType);
						            
				            		String[] args = null;	            		
				            		// Arguments are split on single spaces, so "-v out.txt" gives
				            		// {"-v", "out.txt"}. An empty string gives an empty array
				            		// rather than the one empty argument that split would return.
				            		if(sd.getArguments().length() > 0) {
				            			args = sd.getArguments().split(" ");
				            		} else {
				            			args = new String[0];
				            		}
						            // The String[] is wrapped in an Object[] so invoke passes it
						            // as main's single parameter instead of spreading its elements
						            // as separate arguments.
						            final Object argsArray[] = { args };
						            
						            // perform main method concurrently
	                        		new Thread() {
	                        		    @Override
	                        		    public void run() {
	                        		        try {
	                        		            // The receiver is null because main is static.
	                        		            // Running each main on its own thread keeps the
	                        		            // window responsive and lets several services run at
	                        		            // once; exceptions thrown inside main arrive as
	                        		            // InvocationTargetException and are printed.
	                        		            m.invoke(null, argsArray);
	                        		        } catch(InvocationTargetException e) {
	                        		        	System.err.println(e);
	                        		        } catch(IllegalAccessException e) {
	                        		        	System.err.println(e);
	                        		        }
	                        		    }
	                        		}.start();
					            	
					            } catch (ClassNotFoundException e) {
					            	JOptionPane.showMessageDialog(null, "Could not find class: " + sd.getClassName() + " in jar file", "File not found", JOptionPane.ERROR_MESSAGE);
									return;
								} catch (NoSuchMethodException e) {
									JOptionPane.showMessageDialog(null, "Class has no main method!","No Such Method Exception", JOptionPane.ERROR_MESSAGE);
									return;
								}
								// Stops at the first description with this ID and moves on to the
								// next checked row.
								break;
							}
						}
					}
					i++;
				}
			}
		});
		startPanel.add(start);
	}
	
	/**
	 * Rebuilds all rows from the bookmark list, so it must follow any change to the service
	 * bookmarks to keep rows and checkbox IDs in step. The Remove, Edit and Start handlers rely on
	 * the checkbox being each row's first child.
	 */
	private static void updateBookmarkedServices(JPanel checkBoxButtonPanel) {
		checkBoxButtonPanel.removeAll();
		for(ServiceDescription sd : bookmarks.getServiceBookmarks()) {
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			buttonPanel.setOpaque(false);
			buttonPanel.setMaximumSize(new Dimension(Short.MAX_VALUE,30));
			JCheckBox button = new JCheckBox();
			// The ID is stored as the checkbox name, which the button handlers parse back to find
			// the matching description.
			button.setName("" + sd.getID());
			buttonPanel.add(button);
			JLabel jarLabel = new JLabel(sd.getJarFile());
			buttonPanel.add(jarLabel);
			JLabel classLabel = new JLabel(sd.getClassName());
			buttonPanel.add(classLabel);
			JLabel argLabel = new JLabel(sd.getArguments());
			argLabel.setFont(new Font("",Font.ITALIC,12));
			buttonPanel.add(argLabel);
			checkBoxButtonPanel.add(buttonPanel);	
		}		
		// After removeAll and add, revalidate and repaint are needed for the new rows to be laid
		// out and shown.
		checkBoxButtonPanel.revalidate();
		checkBoxButtonPanel.repaint();
	}
	
}
