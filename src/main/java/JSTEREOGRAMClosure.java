import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class JSTEREOGRAMClosure extends WindowAdapter {
    private final JSTEREOGRAM owner;

    JSTEREOGRAMClosure(JSTEREOGRAM owner) {
        this.owner = owner;
    }

    /**
     * a95 runs before either branch; a51 decides whether closing ends the whole program or only
     * this window.
     */
    public void windowClosing(WindowEvent windowevent) {
        owner.a95();
        if (owner.a51) {
            System.exit(0);
        } else {
            owner.setVisible(false);
            owner.dispose();
        }
    }
}
