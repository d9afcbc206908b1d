import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class JSTEREOGRAMClosure extends WindowAdapter {
    private final JSTEREOGRAM owner;

    JSTEREOGRAMClosure(JSTEREOGRAM owner) {
        this.owner = owner;
    }

    /**
     * saveConfig runs before either branch; application decides whether closing ends the whole
     * program or only this window.
     */
    public void windowClosing(WindowEvent e) {
        owner.saveConfig();
        if (owner.application) {
            System.exit(0);
        } else {
            owner.setVisible(false);
            owner.dispose();
        }
    }
}
