[when]A note is pressed=m : javax.sound.midi.ShortMessage() eval(m.getCommand() == javax.sound.midi.ShortMessage.NOTE_ON && m.getData2() > 0)
[when]A note is released=m : javax.sound.midi.ShortMessage() eval(m.getCommand() == javax.sound.midi.ShortMessage.NOTE_OFF || (m.getCommand() == javax.sound.midi.ShortMessage.NOTE_ON && m.getData2() == 0))
[when]Controller {number} changes=m : javax.sound.midi.ShortMessage() eval(m.getCommand() == javax.sound.midi.ShortMessage.CONTROL_CHANGE && m.getData1() == {number})
[when]Timer {id} has expired=com.galvofen.midirules.Timer(name == "{id}", expired == true)
[then]Pass the message on=com.galvofen.midirules.Processor.getInstance().send(m.getCommand(), 0, m.getChannel(), m.getData1(), m.getData2());
[then]Send the message transposed by {n}=com.galvofen.midirules.Processor.getInstance().send(m.getCommand(), 0, m.getChannel(), m.getData1() + {n}, m.getData2());
[then]Send the message to channel {channel}=com.galvofen.midirules.Processor.getInstance().send(m.getCommand(), 0, {channel}, m.getData1(), m.getData2());
[then]Send the message after {delay} ms=com.galvofen.midirules.Processor.getInstance().sendDelayed({delay}, m.getCommand(), 0, m.getChannel(), m.getData1(), m.getData2());
[then]Trace the message=com.galvofen.midirules.Processor.getInstance().send(m.getCommand(), 1, m.getChannel(), m.getData1(), m.getData2());
[then]Play note {note} on channel {channel} at velocity {velocity}=com.galvofen.midirules.Processor.getInstance().send(javax.sound.midi.ShortMessage.NOTE_ON, 0, {channel}, {note}, {velocity});
[then]Release note {note} on channel {channel}=com.galvofen.midirules.Processor.getInstance().send(javax.sound.midi.ShortMessage.NOTE_OFF, 0, {channel}, {note}, 0);
[then]Set controller {number} on channel {channel} to {value}=com.galvofen.midirules.Processor.getInstance().send(javax.sound.midi.ShortMessage.CONTROL_CHANGE, 0, {channel}, {number}, {value});
[then]Start timer {id} for {delay} ms=com.galvofen.midirules.Processor.getInstance().scheduleTimer("{id}", {delay});
[then]Consume timer {id}=com.galvofen.midirules.Processor.getInstance().consumeTimer("{id}");
