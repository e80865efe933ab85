/*
 * Collects the answers parsed for one command type. addAnswer first removes any answer with the
 * same cmd, ignoring case, then appends the new one, so the newest value wins and moves to the
 * end.
 */
package com.j3d.comm.cmdPort.helpers;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ParserAnswer<C extends CmdType>
{

    public C type;
    public ArrayList<Answer> answers;

    public ParserAnswer(C type)
    {
        this.type = type;
        answers = new ArrayList<>();
    }

    /**
     * The seed answer is added directly, which is safe because the list starts empty.
     */
    public ParserAnswer(C type, String cmd, String value)
    {
        this.type = type;
        answers = new ArrayList<>();
        answers.add(new Answer(cmd, value));
    }
    public void add(String cmd, String value)
    {
        addAnswer(new Answer(cmd, value));
    }
    public void addAnswer(Answer a)
    {
        if(answers.contains(a))
        {
            answers.remove(a);
        }
        answers.add(a);
    }
    public boolean isEmpty()
    {
        return answers.isEmpty();
    }
}
