package ist.palcom.services.saturimeter;
